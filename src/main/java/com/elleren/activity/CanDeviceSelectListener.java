/*
 * Listens to spinner selection and redisplays the chosen CAN device in the activity's form on
 * every pick. Clearing the selection does nothing.
 */
package com.elleren.activity;

import android.view.View;
import android.widget.AdapterView;

final class CanDeviceSelectListener implements AdapterView.OnItemSelectedListener
{
    final CANDevicesActivity activity;
    CanDeviceSelectListener(CANDevicesActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        CANDevicesActivity.showSelectedDevice(activity);
    }

    public final void onNothingSelected(AdapterView<?> parent)
    {
    }

}
