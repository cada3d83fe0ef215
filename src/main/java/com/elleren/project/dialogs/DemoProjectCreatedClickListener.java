/*
 * Listener for the OK button of DemoProjectCreatedDialog; it takes no action of its own, and
 * AlertDialog closes the dialog after the press.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;

final class DemoProjectCreatedClickListener implements DialogInterface.OnClickListener {
    final DemoProjectCreatedDialog dialog;

    DemoProjectCreatedClickListener(final DemoProjectCreatedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
