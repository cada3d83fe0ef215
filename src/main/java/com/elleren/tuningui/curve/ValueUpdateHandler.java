package com.elleren.tuningui.curve;

import android.os.Handler;
import android.os.Message;

import com.elleren.ElleRenApplication;
import com.elleren.definition.ControllerType;
import com.elleren.tuningui.TuningActivity;

/**
 * Refreshes the live value. The min and max only ever widen to take it in.
 */
final class ValueUpdateHandler implements Handler.Callback {

    final ValueEntryDialog owner;

    ValueUpdateHandler(ValueEntryDialog valueEntryDialog) {
        owner = valueEntryDialog;
    }

    @Override
    public final boolean handleMessage(Message message) {
        owner.currentValue = owner.variable.getValue();
        boolean haveEcuUpdates = ElleRenApplication.getProject().getECUSpecifics().getMajorECUVersion() == ControllerType.MS1;
        if (owner.currentValue < owner.minValue) {
            // The cast truncates, e.g. 12.7 gives 12.
            owner.minValue = (int) owner.currentValue;
            owner.minLabel.setText(owner.minValue + "");
            if (haveEcuUpdates) {
                ((TuningActivity) owner.getActivity()).getBurnItem().setEnabled(true);
            }
        }
        if (owner.currentValue > owner.maxValue) {
            owner.maxValue = (int) owner.currentValue;
            owner.maxLabel.setText(owner.maxValue + "");
            if (haveEcuUpdates) {
                ((TuningActivity) owner.getActivity()).getBurnItem().setEnabled(true);
            }
        }
        // Progress runs 0..255 for MS1 and 0..1023 otherwise.
        int max = haveEcuUpdates ? 0xFF : 0x03FF;
        int progress = (int) owner.currentValue;
        owner.progressBar.setMax(max);
        owner.progressBar.setProgress(progress);
        // The message is always treated as handled.
        return true;
    }
}
