/*
 * Handles a click by appending an entry named with the localized new-device string to the current
 * project's CAN device list. It then saves the list through the activity and selects the last
 * spinner entry.
 */
package com.elleren.activity;

import android.view.View;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.VariableInfo;

import java.util.List;

final class CanDeviceAddListener implements View.OnClickListener
{
    final CANDevicesActivity activity;
    CanDeviceAddListener(CANDevicesActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        List<VariableInfo> canDevices = ElleRenApplication.getProject().getCanDevices();

        canDevices.add(new VariableInfo(activity.getResources().getString(R.string.new_device)));

        CANDevicesActivity.saveDevices(activity, canDevices);

        // The count is read after saveDevices, so this relies on that save having refreshed the
        // spinner to include the new entry.
        activity.deviceSpinner.setSelection(activity.deviceSpinner.getCount() - 1);
    }
}
