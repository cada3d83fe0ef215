/*
 * Lets callers learn whether obtaining a definition completed or failed.
 */
package com.elleren.project;

public interface DefinitionCallback {
    void onComplete();
    void onError();
}
