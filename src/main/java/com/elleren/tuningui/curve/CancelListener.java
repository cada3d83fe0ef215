/*
 * Dialog button handler that simply cancels its dialog, keeping a reference to the table editor
 * fragment it was built for.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final TableEditorFragment fragment;

    CancelListener(TableEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
