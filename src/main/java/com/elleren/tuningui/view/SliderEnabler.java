/*
 * Applies a panel's enabled flag to a slider row, setting the bar, its value text and the label
 * alike, with no check of the hidden flag.
 */
package com.elleren.tuningui.view;

import android.widget.SeekBar;
import android.widget.TextView;

import com.elleren.dialog2.StateListener;

final class SliderEnabler implements StateListener {
    private final SeekBar bar;
    private final TextView valueView;
    private final TextView label;

    SliderEnabler(SeekBar bar, TextView valueView, TextView label) {
        this.bar = bar;
        this.valueView = valueView;
        this.label = label;
    }

    @Override
    public final void onChanged(final boolean enabled) {
        bar.setEnabled(enabled);
        valueView.setEnabled(enabled);
        label.setEnabled(enabled);
    }

}
