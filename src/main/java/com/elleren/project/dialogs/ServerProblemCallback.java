/*
 * Receives the user's answer from ServerProblemDialog: retry or abort.
 */
package com.elleren.project.dialogs;

public interface ServerProblemCallback {
    void retry();

    void abort();
}
