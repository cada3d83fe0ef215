/*
 * Stand-in for the Prolific PL2303 USB serial driver (obfuscated b.a.a.a.a.a_2; outside code for a
 * device). Only the members the app calls: the constructor, enumerate a(), setup a(...), end c(),
 * isConnected d(), read a(byte[]) and write b(byte[]). It finds a PL2303 adapter (067B:2303) in
 * UsbManager's list, asks for permission with the given action like the driver, and carries the
 * bytes to and from the ECU stand-in over standin.EcuLink.
 */
package b.a.a.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;

import standin.EcuLink;

public final class a_2 {
    /**
     * How long a read waits for the first byte.
     */
    private static final int READ_WAIT = 100;
    private final UsbManager manager;
    private final Context context;
    private final String permissionAction;
    private EcuLink link;

    public a_2(UsbManager manager, Context context, String permissionAction) {
        this.manager = manager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    /**
     * True when a PL2303 adapter is attached and permitted; asks for the permission otherwise.
     */
    public boolean a() {
        if (manager == null) {
            return false;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == 0x067B && device.getProductId() == 0x2303) {
                if (manager.hasPermission(device)) {
                    return true;
                }
                manager.requestPermission(device,
                        PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), 0));
            }
        }
        return false;
    }

    /**
     * Opens the link; the line settings mean nothing on it.
     */
    public void a(d baudRate, e dataBits, h stopBits, g parity, f flowControl) throws IOException {
        // The line settings are ignored in this stub, while the PL2303 driver programs the baud
        // rate, data bits, stop bits, parity and flow control into the adapter.
        if (!a()) {
            throw new IOException("No permitted PL2303 adapter");
        }
        if (link == null || !link.isOpen()) {
            link = EcuLink.open();
        }
    }

    public void c() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    public boolean d() {
        return link != null && link.isOpen();
    }

    /**
     * Returns what has come, waiting briefly for the first byte; -1 once the link is closed.
     */
    public int a(byte[] buffer) {
        return link == null ? -1 : link.read(buffer, buffer.length, READ_WAIT, false);
    }

    public int b(byte[] buffer) {
        return link == null ? -1 : link.write(buffer, buffer.length);
    }
}
