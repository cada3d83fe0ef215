/*
 * Lets callers read a file as a plain InputStream and also know its size in bytes, which is taken
 * once from File.length() when the stream is opened. The read, skip, mark, available and close
 * calls are passed straight to the wrapped FileInputStream.
 */
package com.elleren.file_io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileLengthInputStream extends InputStream {

	private long length;
	private final FileInputStream stream;
	
	public FileLengthInputStream(File file) throws FileNotFoundException {
		stream = new FileInputStream(file);
		// The length is read only after the stream has opened, so a missing file throws
		// FileNotFoundException before any length is taken. The value does not change if the file
		// later grows or shrinks.
		length = file.length();

	}
	
	@Override
	public final int read() throws IOException { 
		return stream.read(); 
	}

	@Override
	public final int read(byte[] b) throws IOException {
		return stream.read(b);
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		return stream.read(b, off, len);
	}

	@Override
	public final int available() throws IOException {
		return stream.available();
	}

	@Override
	public final void close() throws IOException {
		stream.close();
	}

	@Override
	public final boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public final void mark(int readlimit) {
		stream.mark(readlimit);
	}

	@Override
	public final long skip(long n) throws IOException {
		return stream.skip(n);
	}
	
	/**
	 * Returns the size recorded at construction, not the bytes left to read; reading or skipping
	 * does not change it.
	 */
	public final long getLength() {
		return length;
	}
}
