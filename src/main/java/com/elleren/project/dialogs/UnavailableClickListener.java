/*
 * Listener for the OK button of UnavailableDefinitionDialog; it does nothing itself, and
 * AlertDialog closes the dialog after the press.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;

final class UnavailableClickListener implements DialogInterface.OnClickListener {
    final UnavailableDefinitionDialog dialog;

    UnavailableClickListener(final UnavailableDefinitionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {}
}
