/*
 * Mirrors a panel's enabled state onto one button: each reported flag goes straight to the
 * button's setEnabled.
 */
package com.elleren.tuningui.view;

import android.widget.Button;

import com.elleren.dialog2.StateListener;

final class ButtonEnabler implements StateListener {
    private final Button button;

    ButtonEnabler(Button button) {
        this.button = button;
    }

    @Override
    public final void onChanged(final boolean enabled) {
        this.button.setEnabled(enabled);
    }

}
