/*
 * Applies a panel's enabled flag to a spinner row: the label always follows it, and the spinner
 * follows it only while the panel is not hidden.
 */
package com.elleren.tuningui.view;

import android.widget.Spinner;
import android.widget.TextView;

import com.elleren.dialog2.Panel;
import com.elleren.dialog2.StateListener;

final class SpinnerEnabler implements StateListener {
    private final Panel item;
    private final TextView label;
    private final Spinner spinner;

    SpinnerEnabler(Panel item, TextView label, Spinner spinner) {
        this.item = item;
        this.label = label;
        this.spinner = spinner;
    }

    @Override
    public final void onChanged(final boolean enabled) {
        // A hidden panel's spinner keeps the disabled state it was built with.
        if (item.isHidden()) {
            label.setEnabled(enabled);
        } else {
            spinner.setEnabled(enabled);
            label.setEnabled(enabled);
        }
    }

}
