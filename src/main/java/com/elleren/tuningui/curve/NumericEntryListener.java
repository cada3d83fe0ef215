package com.elleren.tuningui.curve;

/**
 * Listens for notification that a user-specified value has been entered into the
 * editor.
 */
public interface NumericEntryListener {

    /**
     * Receives the raw text exactly as typed. Parsing and range checks are left to the
     * implementer.
     */
    public void onValueEntered(final String value);
}
