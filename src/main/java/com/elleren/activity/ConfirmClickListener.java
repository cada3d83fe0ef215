/*
 * Forwards any click on the dialog to the StartupDialogHelper's onConfirm, whichever button was
 * pressed.
 */
package com.elleren.activity;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final StartupDialogHelper parent;
    ConfirmClickListener(StartupDialogHelper parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        parent.onConfirm();
    }
}
