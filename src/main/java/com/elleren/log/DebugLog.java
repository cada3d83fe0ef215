package com.elleren.log;

import android.util.Log;

import com.elleren.file_io.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debugging log class.
 * 
 */
public class DebugLog {
	/**
	 * Both logDebug and logError write to logcat under this tag and to the same file. The file
	 * line carries no level marker.
	 */
	private static final String TAG = DebugLog.class.getName();

	// Singleton
	private static volatile DebugLog instance;
	
	/**
	 * Get the log instance.
	 * @return Instance.
	 */
	public static DebugLog getInstance() {
		if (instance == null) {
			instance = new DebugLog();
		}
		return instance;
	}

	// File reference and writer
	private File logFile;
	private FileWriter writer;
	
	// 5MB; a larger existing log file is overwritten instead of appended to
	private final int maxSize = 5 * 1024 * 1024;
	
	/**
	 * Singleton pattern
	 */
	private DebugLog() {}
	
	/**
	 * Log a debugging statement.
	 * @param line Line to log.
	 */
	public final void logDebug(final String line) {
		Log.d(TAG, line);
		writeLog(line);
	}
	
	/**
	 * Log an error.
	 * @param line Line to log.
	 */
	public final void logError(final String line) {
		Log.e(TAG, line);
		writeLog(line);
	}
	
	// Write to the log file
	private void writeLog(final String line) {
		try {
			// Only one write at a time
			synchronized (this) {
				// Open the file if necessary
				if (logFile == null) {
					// The file and writer are opened once, on the first write under the lock, and
					// then reused for the life of the instance.
					File dir = FileManager.getDebugLogDir();
					logFile = new File(dir, "debug_log.txt");
					// length() is 0 for a missing file, so a new file opens in append mode. A file
					// already at or above maxSize is truncated instead.
					boolean append = logFile.length() < maxSize;
					writer = new FileWriter(logFile, append);
				}
				
				// Write, if available
				if (writer != null) {
					long now = System.currentTimeMillis();
					// Each line reads like "MM/DD/YY HH:MM:SS.mmm text", followed by the platform
					// line separator.
					writer.write(String.format("%tD %tT.%tL %s%n", now, now, now, line));
					// Flushed on every line so each entry reaches the file without the writer
					// being closed.
					writer.flush();
				}
			}
		} catch (IOException iox) {
			// Open and write failures go only to logcat. The caller never sees them.
			Log.e(TAG, "Unable to write to debug log file.");
		}
	}
}
