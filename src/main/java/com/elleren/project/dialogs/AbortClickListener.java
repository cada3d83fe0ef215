/*
 * Handles the abort button of ServerProblemDialog by calling abort on the dialog's callback, then
 * clearing that callback.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;

final class AbortClickListener implements DialogInterface.OnClickListener {
    final ServerProblemDialog dialog;

    AbortClickListener(final ServerProblemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.dialog.callback.abort();
        // Drops the shared callback after one use; the retry listener clears the same field.
        this.dialog.callback = null;
    }
}
