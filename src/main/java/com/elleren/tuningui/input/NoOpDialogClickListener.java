/*
 * Dialog click listener whose click does nothing; it only holds a reference to its owning
 * InputDialog.
 */
package com.elleren.tuningui.input;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final InputDialog owner;

    NoOpDialogClickListener(InputDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
