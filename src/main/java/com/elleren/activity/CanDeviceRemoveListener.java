package com.elleren.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.VariableInfo;
import com.elleren.file_io.FileManager;

import java.util.List;

final class CanDeviceRemoveListener implements View.OnClickListener
{
    final CANDevicesActivity activity;
    CanDeviceRemoveListener(CANDevicesActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        // Does nothing when the spinner has no selection.
        if (activity.deviceSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
        {
            List<VariableInfo> canDevices = ElleRenApplication.getProject().getCanDevices();

            FileManager.projectFileExists(ElleRenApplication.getProject().getName(), canDevices.get(activity.deviceSpinner.getSelectedItemPosition()).getLabel());

            // Removes by spinner position, so the spinner order must match the project's device
            // list.
            canDevices.remove(activity.deviceSpinner.getSelectedItemPosition());

            activity.updateDeviceList(canDevices);
        }
    }
}
