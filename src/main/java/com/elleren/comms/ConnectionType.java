/*
 * Kinds of transport a CommsTransport reports through getType.
 */
package com.elleren.comms;

public enum ConnectionType {
    BLUETOOTH,
    USB_FTDI,
    USB_PROLIFIC,
    NETWORK,
}
