package com.elleren.comms;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.elleren.ElleRenApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Finds attached USB serial adapters by vendor:product key and requests permission where missing.
 * The USB host API needs HONEYCOMB_MR1.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class UsbScanner {
    /**
     * Entries must be four-digit upper-case hex "VVVV:PPPP" to match deviceKey. A lower-case entry
     * never matches.
     */
    private Set<String> ecuIds = new HashSet<>(Arrays.asList(
            "0403:6015",
            "0403:6014",
            "0403:6011",
            "0403:6010",
            "0403:6001",
            "0403:6006",
            "0403:FAC1",
            "0403:FAC2",
            "0403:FAC3",
            "0403:FAC4",
            "0403:FAC5",
            "0403:FAC6",
            "0403:6012",
            "08AC:1025",
            "15D6:0001",
            "0403:6017"
    ));
    /**
     * Tracked apart from ecuIds so callers can tell a USB_PROLIFIC adapter from an FTDI one.
     */
    private Set<String> prolificIds = new HashSet<>(Arrays.asList(
            "067B:2303"
    ));

    private UsbManager usbManager = (UsbManager)ElleRenApplication.getAppContext().getSystemService(Context.USB_SERVICE);
    /**
     * A null USB service means no host support, and deviceKey then returns "UNKNOWN".
     */
    private boolean hasUsbHost = (usbManager != null);
    private HashMap<String, UsbDevice> devices;
    private boolean ecuFound;
    private boolean prolificFound;

    /**
     * Find out if the current device supports the USB manager
     *
     * @return True if the Android USB manager is present
     */
    public final boolean hasUsbManager() {
        return (usbManager != null);
    }

    public final void refreshDeviceList() {
        if (usbManager != null) {
            // scanDevices works on the map fetched here. Without a refresh it returns at once.
            devices = usbManager.getDeviceList();
        }
    }

    public final boolean hasNoDevices() {
        return (devices == null || devices.size() == 0);
    }

    public final void scanDevices() {
        ecuFound = false;
        prolificFound = false;
        if (hasNoDevices()) {
            return;
        }

        Iterator<String> iterator = devices.keySet().iterator();
        while (iterator.hasNext()) {
            String deviceName = iterator.next();
            UsbDevice device = devices.get(deviceName);
            Log.d("USBCapabilitiesTester", String.format("Found USB device %s, key %s", deviceName, deviceKey(device)));

            // First check: if we have a USB manager and the device matches a known one
            boolean match = hasUsbHost && ecuIds.contains(deviceKey(device)) | prolificIds.contains(deviceKey(device));
            // If we match a known ID, consider this
            if (match) {
                // Second Check: permission for the device
                if (!usbManager.hasPermission(device)) {
                    // Devices lacking permission are skipped this pass. The grant arrives by
                    // broadcast, and a later scan picks the device up.
                    Log.d("USBCapabilitiesTester", "Requesting permission for device");
                    PendingIntent usbReceiverIntent = PendingIntent.getBroadcast(ElleRenApplication.getAppContext(), 0, new Intent("com.elleren.usb_permissions"), 0);
                    usbManager.requestPermission(device, usbReceiverIntent);
                    continue;
                }

                // Finally Check: if the string conversion of the device matches a known ecu device
                ecuFound = ecuIds.contains(deviceKey(device));
                // Flags are cleared at scan start, and each permitted match overwrites them.
                // An FTDI device then a Prolific one leaves only prolificFound true.
                prolificFound = prolificIds.contains(deviceKey(device));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private String deviceKey(UsbDevice device) {
        if (!hasUsbHost) {
            // "UNKNOWN" matches no known ID.
            return "UNKNOWN";
        }
        int venId = device.getVendorId();
        int prodId = device.getProductId();
        // For example, vendor 0x403 and product 0x6001 give "0403:6001".
        return String.format("%04X:%04X", venId, prodId);
    }

    public final boolean isEcuFound() {
        return ecuFound;
    }

    public final boolean isProlificFound() {
        return prolificFound;
    }
}
