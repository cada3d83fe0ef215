/*
 * Stand-in for the FTDI D2XX driver's device information (obfuscated com.a.a.g; outside code for a
 * device): f is the device's name, e its vendor:product description.
 */
package com.a.a;

public final class g {
    public String f;
    public String e;
}
