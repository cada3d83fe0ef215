/*
 * Applies a panel's enabled flag to a numeric row: the label always follows it, and the value view
 * follows it too while the panel is not hidden.
 */
package com.elleren.tuningui.view;

import android.widget.TextView;

import com.elleren.dialog2.Panel;
import com.elleren.dialog2.StateListener;

final class NumericEnabler implements StateListener {
    private final Panel item;
    private final TextView label;
    private final TextView valueView;

    NumericEnabler(Panel item, TextView label, TextView valueView) {
        this.item = item;
        this.label = label;
        this.valueView = valueView;
    }

    @Override
    public final void onChanged(final boolean enabled) {
        // A hidden panel's value view keeps the disabled state it was built with.
        if (item.isHidden()) {
            label.setEnabled(enabled);
        } else {
            label.setEnabled(enabled);
            valueView.setEnabled(enabled);

        }
    }

}
