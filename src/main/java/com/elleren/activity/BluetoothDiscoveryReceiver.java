/*
 * Receives Bluetooth discovery broadcasts and fills the device list activity's adapter. Each
 * device that is found and not already paired is added as a row. When discovery ends, the progress
 * spinner is hidden, the title is reset and a placeholder row is added if the list is still empty.
 * The receiver needs to be registered for both the found and discovery-finished actions to do all
 * of this.
 */
package com.elleren.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dtadroid.R;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver
{
    final DeviceListActivity activity;
    BluetoothDiscoveryReceiver(DeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Skip devices that are already paired
            if (device.getBondState() != BluetoothDevice.BOND_BONDED)
            {
                // The row is the name, a newline and then the address. DeviceClickListener reads
                // the address back as the last 17 characters, so the address has to stay at the
                // end.
                activity.deviceArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }

        // When discovery is finished, change the Activity title
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
        {
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(R.string.select_device);
            // Paired devices were skipped above, so an empty adapter here means no new device was
            // seen, and the placeholder row stops the list from showing blank.
            if (activity.deviceArrayAdapter.getCount() == 0)
            {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                activity.deviceArrayAdapter.add(noDevices);
            }
        }
    }
}
