package com.elleren.file_io;

/**
 * Exception thrown when project file copies fail.
 * 
 */
public final class FileException extends Exception {

	/**
	 * Default constructor.
	 */
	public FileException() {
		super();
	}
	
	/**
	 * Default constructor with detail message.
	 * @param msg Detail message.
	 */
	public FileException(final String msg) {
		super(msg);
	}
	
	/**
	 * Default constructor with detail message and throwable source.
	 * @param msg Detail message.
	 * @param thr Thrown source
	 */
	public FileException(final String msg, final Throwable thr) {
		// Keeps the underlying exception as the cause so callers can inspect it.
		super(msg, thr);
	}
}
