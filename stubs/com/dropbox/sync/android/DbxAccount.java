/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: a linked
 * account.
 */
package com.dropbox.sync.android;

import java.io.File;

/**
 * A linked account, whose files live in a local folder.
 */
public final class DbxAccount {

	final File root;
	volatile boolean linked = true;

	DbxAccount(File root) {
		this.root = root;
	}
}
