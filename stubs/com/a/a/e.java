/*
 * Stand-in for the FTDI D2XX driver's exception (obfuscated com.a.a.e; outside code for a device).
 */
package com.a.a;

public final class e extends Exception {
    public e(String message) {
        super(message);
    }
}
