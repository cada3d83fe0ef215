/*
 * Stand-in for the FTDI D2XX driver's open device (obfuscated com.a.a.h; outside code for a
 * device). Only the members the app calls: close d(), getDeviceInfo e(), setBaudRate a(int), the
 * 8N1 setting g(), isOpen c(), getQueueStatus f(), read a(byte[], int) and write b(byte[], int).
 * The bytes travel to and from the ECU stand-in over standin.EcuLink.
 */
package com.a.a;

import standin.EcuLink;

public final class h {
    /**
     * How long a read waits for the bytes asked for, as the driver's default read timeout.
     */
    private static final int READ_TIMEOUT = 5000;
    private final EcuLink link;
    private final g info;

    h(EcuLink link, g info) {
        this.link = link;
        this.info = info;
    }

    public void d() {
        link.close();
    }

    public g e() {
        return info;
    }

    /**
     * Line settings mean nothing on the TCP link; they are accepted.
     */
    public boolean a(int baud) {
        // Only checks that the rate is positive, whereas the D2XX driver sets the rate on the
        // chip.
        return baud > 0;
    }

    public boolean g() {
        // Nothing is set here, whereas the driver configures the chip's data format.
        return true;
    }

    public boolean c() {
        return link.isOpen();
    }

    public int f() {
        return link.available();
    }

    public int a(byte[] data, int length) {
        return link.read(data, length, READ_TIMEOUT, true);
    }

    public int b(byte[] data, int length) {
        return link.write(data, length);
    }
}
