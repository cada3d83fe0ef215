/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: its errors.
 */
package com.dropbox.sync.android;

import java.io.IOException;

/**
 * A failed Dropbox operation.
 */
public class DbxException extends IOException {

	public DbxException(String message) {
		super(message);
	}

	/**
	 * The account is no longer linked.
	 */
	public static class Unauthorized extends DbxException {

		public Unauthorized(String message) {
			super(message);
		}
	}
}
