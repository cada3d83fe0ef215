/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: a path in
 * the account's files.
 */
package com.dropbox.sync.android;

/**
 * A path from the account's root, such as "/Projects/car/logs".
 */
public final class DbxPath {

	private final String path;

	/**
	 * No equals here, so two DbxPath objects of one path differ, unlike the Sync API's DbxPath.
	 */
	public DbxPath(String path) {
		String normal = path.replaceAll("/+", "/");
		if (!normal.startsWith("/")) {
			normal = "/" + normal;
		}
		if (normal.length() > 1 && normal.endsWith("/")) {
			normal = normal.substring(0, normal.length() - 1);
		}
		this.path = normal;
	}

	public DbxPath(DbxPath parent, String child) {
		this(parent.path + "/" + child);
	}

	/**
	 * The last part of the path.
	 */
	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public String toString() {
		return path;
	}
}
