/*
 * Handles the update-ECU button of TuneMismatchDialog: it calls the callback's updateEcu first and
 * dismisses the dialog afterwards.
 */
package com.elleren.project.dialogs;

import android.view.View;

final class UpdateEcuClickListener implements View.OnClickListener {
    final TuneMismatchDialog dialog;

    UpdateEcuClickListener(final TuneMismatchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.callback.updateEcu();
        dialog.dismiss();
    }
}
