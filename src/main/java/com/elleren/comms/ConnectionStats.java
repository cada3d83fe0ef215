/*
 * Holds a scan state, starting at NOT_SCANNING, and a public name prefix.
 */
package com.elleren.comms;

public final class ConnectionStats {
    private volatile ScanState state = ScanState.NOT_SCANNING;
    public String namePrefix = "_elleren";
}
