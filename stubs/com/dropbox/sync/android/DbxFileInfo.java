/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: an entry of
 * a folder listing.
 */
package com.dropbox.sync.android;

/**
 * An entry of a folder listing.
 */
public final class DbxFileInfo {

	/**
	 * Only the path here; the Sync API's entry also has isFolder, size and modifiedTime.
	 */
	public final DbxPath path;

	DbxFileInfo(DbxPath path) {
		this.path = path;
	}
}
