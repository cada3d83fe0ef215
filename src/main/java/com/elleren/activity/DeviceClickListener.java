package com.elleren.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.AppPreferences;

final class DeviceClickListener implements AdapterView.OnItemClickListener
{
    final DeviceListActivity activity;
    DeviceClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> av, View v, int arg2, long arg3)
    {
        // Cancel discovery
        activity.bluetoothAdapter.cancelDiscovery();

        // Get the device MAC address, which is the last 17 chars in the View
        String info = ((TextView) v).getText().toString();
        // Rows shorter than 17 characters hold no address, and the activity then finishes with no
        // result set.
        if (info.length() >= 17)
        {
            // For example, "Name\n00:11:22:33:44:55" yields "00:11:22:33:44:55".
            String address = info.substring(info.length() - 17);

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra("device_address", address);

            // Set result
            activity.setResult(Activity.RESULT_OK, intent);

            // The address is also stored as the ECU Bluetooth address preference.
            AppPreferences.putStringByResId(R.string.prefkey_ecu_bt_mac, address);
        }

        activity.finish();
    }
}
