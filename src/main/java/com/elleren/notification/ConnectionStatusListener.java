package com.elleren.notification;

/**
 * Callback interface used by ConnectionStatus
 */
public interface ConnectionStatusListener {

	/**
	 * Called after the reported version changes.
	 */
	void onValueChanged();
	/**
	 * Called with the status after each change to the connection state, storage or blocked flag.
	 */
	void onPageSelected(ConnectionStatus cs);
}
