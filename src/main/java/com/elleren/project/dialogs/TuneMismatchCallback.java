/*
 * Receives the choice made in TuneMismatchDialog: update the ECU or update the project.
 */
package com.elleren.project.dialogs;

public interface TuneMismatchCallback {
    void updateEcu();

    void updateProject();
}
