/*
 * Records history entries only by writing the two given strings to the Android debug log.
 */
package com.elleren.tuningui.history;

import android.util.Log;

public enum HistoryLogger {
	INSTANCE;

	private static final String TAG = HistoryLogger.class.getName();
	
	public static void addToHistory(String what, String toWhat) {
		Log.d(TAG, "addToHistory " + what + " " + toWhat);
	}
}
