/*
 * Stand-in for the FTDI D2XX driver's device manager (obfuscated com.a.a.b_2; outside code for a
 * device). Only the members the app calls: getInstance a(Context), createDeviceInfoList b(Context)
 * and openByIndex a(Context, int). It counts the attached FTDI adapters that UsbManager lists with
 * permission, and opens one as a link to the ECU stand-in (standin.EcuLink).
 */
package com.a.a;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.EcuLink;

public final class b_2 {
    private static b_2 instance;
    private final List<UsbDevice> devices = new ArrayList<>();

    private b_2() {
    }

    public static synchronized b_2 a(Context context) throws e {
        if (context == null) {
            throw new e("No context");
        }
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /**
     * Lists the permitted adapters with an FTDI vendor id and returns their count.
     */
    public synchronized int b(Context context) {
        devices.clear();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                int vendor = device.getVendorId();
                if ((vendor == 0x0403 || vendor == 0x08AC || vendor == 0x15D6) && manager.hasPermission(device)) {
                    devices.add(device);
                }
            }
        }
        return devices.size();
    }

    /**
     * Opens the listed adapter at index; null when there is none or the link cannot be opened.
     */
    public synchronized h a(Context context, int index) {
        if (index < 0 || index >= devices.size()) {
            return null;
        }
        UsbDevice device = devices.get(index);
        g info = new g();
        info.f = device.getDeviceName();
        // The description here is the vendor and product ids in hex, such as 0403:6001, whereas
        // the D2XX driver reports the adapter's own description string.
        info.e = String.format("%04X:%04X", device.getVendorId(), device.getProductId());
        try {
            return new h(EcuLink.open(), info);
        } catch (IOException ex) {
            return null;
        }
    }
}
