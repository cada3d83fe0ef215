/*
 * Listener for the OK button of ErrorMessageDialog; it adds no action, and AlertDialog dismisses
 * the dialog after the press.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;

final class ErrorMessageClickListener implements DialogInterface.OnClickListener {
    final ErrorMessageDialog dialog;

    ErrorMessageClickListener(final ErrorMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {}
}
