/*
 * Re-runs ConnectionFactory.updateUsbState for the broadcasts the factory registered it for,
 * reading the factory's package-private usbHostSupported field to skip attach and detach events
 * when host mode is off.
 */
package com.elleren.comms.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

/**
 * Simple broadcast receiver.
 * Refreshes the USB state of the connection factory when a USB device is attached,
 * detached, or permission on a device is granted.
 *
 */
final class UsbEventReceiver extends BroadcastReceiver {

    final ConnectionFactory factory;

    UsbEventReceiver(ConnectionFactory factory) {
        this.factory = factory;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The device extra matters only for the permission action, where a null device means no
        // refresh.
        Parcelable device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (factory.usbHostSupported) {
                factory.updateUsbState();
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            if (factory.usbHostSupported) {
                factory.updateUsbState();
            }
        } else if (action.equals("com.elleren.usb_permissions")) {
            synchronized (this) {
                // A missing permission extra counts as denied, so nothing is refreshed.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        factory.updateUsbState();
                    }
                }
            }
        }
    }

}
