/*
 * On any click, asks the StartupDialogHelper to build a new dialog and shows it.
 */
package com.elleren.activity;

import android.content.DialogInterface;

final class ShowDialogClickListener implements DialogInterface.OnClickListener
{
    final StartupDialogHelper parent;
    ShowDialogClickListener(StartupDialogHelper parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        parent.createDialog().show();
    }
}
