/*
 * Negative-button style listener that cancels the dialog on click, so any cancel listener
 * registered on that dialog runs.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;

final class CancelNegativeListener implements DialogInterface.OnClickListener {
    final CellButtonListener owner;

    CancelNegativeListener(CellButtonListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
