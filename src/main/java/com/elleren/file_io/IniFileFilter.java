/*
 * Accepts a file only when the process can read it and its name ends in .ini, in any letter case.
 */
package com.elleren.file_io;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

final class IniFileFilter implements FileFilter {
	
	final FileManager owner;

	IniFileFilter(FileManager owner) {
		this.owner = owner;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public final boolean accept(final File pathname) {
		return pathname.canRead() && pathname.getName().toLowerCase().endsWith(".ini");
	}
}
