package com.elleren.file_io;

/**
 * Synchronisation states.
 * 
 */
public enum SyncState {
	/**
	 * Dropbox is not available.
	 */
	UNAVAILABLE,
	/**
	 * App has been associated with an active Dropbox account.
	 */
	ASSOCIATED,
	/**
	 * App is connected to Dropbox and is in the act of synchronising.
	 */
	CONNECTED,
	/**
	 * Download synchronisation is complete, app is ready to upload.
	 */
	READY
}
