/*
 * Stages of a device scan, from not scanning to found or failed.
 */
package com.elleren.comms;

public enum ScanState {
    NOT_SCANNING,
    SCANNING,
    FOUND,
    FAILED,
}
