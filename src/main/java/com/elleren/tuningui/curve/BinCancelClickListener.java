/*
 * Closes the bin edit dialog by cancelling it when its negative button is pressed, so nothing is
 * written back.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;

final class BinCancelClickListener implements DialogInterface.OnClickListener {

    final ValueBinLongClickListener owner;

    BinCancelClickListener(final ValueBinLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
