/*
 * Dialog button handler that sends the owning value entry dialog's current closedAdc and fullAdc
 * to the hosting activity, which must implement RangeListener.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;

final class ApplyClickListener implements DialogInterface.OnClickListener {

    final ValueEntryDialog owner;

    ApplyClickListener(ValueEntryDialog valueEntryDialog) {
        owner = valueEntryDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((RangeListener) owner.getActivity()).onRangeChanged(owner.closedAdc, owner.fullAdc);
    }
}
