/*
 * Handles the retry button of ServerProblemDialog by calling retry on the dialog's callback, then
 * dropping that reference.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final ServerProblemDialog dialog;

    RetryClickListener(final ServerProblemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.dialog.callback.retry();
        // The retry and abort listeners both null this shared field after use.
        this.dialog.callback = null;
    }
}
