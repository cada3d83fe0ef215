/*
 * Handles a click by starting Bluetooth discovery in the device list activity, then hides the
 * clicked view so it cannot be pressed again.
 */
package com.elleren.activity;

import android.view.View;

final class ViewHideListener implements View.OnClickListener
{
    final DeviceListActivity activity;
    ViewHideListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        activity.startDiscovery();

        // Hide the clicked view
        v.setVisibility(View.GONE);
    }
}
