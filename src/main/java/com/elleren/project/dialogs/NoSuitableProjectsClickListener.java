/*
 * Listener for the OK button of NoSuitableProjectsDialog; it does no work, and AlertDialog
 * dismisses the dialog after the press.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;

final class NoSuitableProjectsClickListener implements DialogInterface.OnClickListener {
    final NoSuitableProjectsDialog dialog;

    NoSuitableProjectsClickListener(final NoSuitableProjectsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {}
}
