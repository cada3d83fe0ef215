/*
 * Callbacks the helper uses to report status and to request or refresh the directory.
 */
package com.elleren.ms3;

public abstract interface SdCardListener {

	public abstract void showStatus(String status);

	public abstract void requestDirectoryListing();

	public abstract void refreshDirectory();
}
