/*
 * Callbacks an activity implements so ActionPanel can report attach and detach.
 */
package com.elleren.tuningui.curve;

public interface FormInteractionListener {
    void onHostAttached();

    void onHostDetached();
}
