/*
 * Reports whether the installed build is debuggable by testing FLAG_DEBUGGABLE in the application
 * info flags, read through the application context.
 */
package com.elleren;

import android.content.pm.ApplicationInfo;

/**
 * Switches for debug-only output, taken from the build's debuggable flag.
 */
public final class AppDebugFlags {

	private AppDebugFlags() {
	}

	public static boolean isDebuggable() {
		return (ElleRenApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
