/*
 * Handler callback that reads the dialog's TPS variable on each message and widens the recorded
 * closed and full ADC range when the reading falls outside it, updating the matching text views.
 * It also drives the progress bar with the reading.
 */
package com.elleren.tuningui.curve;

import android.os.Handler;
import android.os.Message;

import com.elleren.ElleRenApplication;
import com.elleren.definition.ControllerType;
import com.elleren.tuningui.TuningActivity;

final class ValueUpdateHandler implements Handler.Callback {

    final ValueEntryDialog owner;

    ValueUpdateHandler(ValueEntryDialog valueEntryDialog) {
        owner = valueEntryDialog;
    }

    @Override
    public final boolean handleMessage(Message message) {
        owner.tpsValue = owner.tpsVariable.getValue();
        // For an MS1 controller each widened bound enables the burn menu item and the bar spans 0
        // to 255; otherwise the bar spans 0 to 1023.
        boolean haveEcuUpdates = ElleRenApplication.getProject().getECUSpecifics().getMajorECUVersion() == ControllerType.MS1;
        if (owner.tpsValue < owner.closedAdc) {
            owner.closedAdc = (int) owner.tpsValue;
            owner.closedAdcView.setText(owner.closedAdc + "");
            if (haveEcuUpdates) {
                ((TuningActivity) owner.getActivity()).getBurnItem().setEnabled(true);
            }
        }
        if (owner.tpsValue > owner.fullAdc) {
            owner.fullAdc = (int) owner.tpsValue;
            owner.fullAdcView.setText(owner.fullAdc + "");
            if (haveEcuUpdates) {
                ((TuningActivity) owner.getActivity()).getBurnItem().setEnabled(true);
            }
        }
        int max = haveEcuUpdates ? 0xFF : 0x03FF;
        // The reading is truncated to an int for the bar and the bounds, e.g. 37.8 becomes 37.
        int progress = (int) owner.tpsValue;
        owner.progressBar.setMax(max);
        owner.progressBar.setProgress(progress);
        return true;
    }
}
