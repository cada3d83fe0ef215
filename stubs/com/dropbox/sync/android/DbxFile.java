/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: an open
 * file.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * A file of the account, opened for reading or writing.
 */
public final class DbxFile {

	/**
	 * close() does nothing in this stub, whereas the Sync API's DbxFile must be closed to release
	 * the file.
	 */
	private final File file;

	DbxFile(File file) {
		this.file = file;
	}

	public InputStream getReadStream() throws DbxException {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new DbxException("Cannot read " + file.getName());
		}
	}

	/**
	 * Replaces the file's content with what is written.
	 */
	public FileOutputStream getWriteStream() throws DbxException {
		try {
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new DbxException("Cannot write " + file.getName());
		}
	}

	/**
	 * The streams are closed by their users, so nothing is left open here.
	 */
	public void close() {
	}
}
