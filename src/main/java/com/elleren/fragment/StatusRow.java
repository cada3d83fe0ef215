/*
 * The rows of the status page; each constant's ordinal is its list position, so the order here is
 * the display order.
 */
package com.elleren.fragment;

enum StatusRow {
	STATUS_OVERVIEW,
	CURRENT_PROJECT,
    CONNECTION_STATE,
    ECU_SIGNATURE,
    ECU_VERSION,
    LOADED_INI_FILE,
    INI_ERRORS,
    AVERAGE_POLL_RATE,
    USB_STATUS,
    RECONNECT_COUNT
}
