/*
 * Dialog button handler that only dismisses the dialog; onClick never reads the stored owner.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final ValueEntryDialog owner;

    DismissClickListener(ValueEntryDialog valueEntryDialog) {
        owner = valueEntryDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
