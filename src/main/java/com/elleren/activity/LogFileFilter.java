package com.elleren.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter which stops non .mdl files from being displayed in the log file list
 */
final class LogFileFilter implements FilenameFilter {
  final LogFileListActivity activity;

  private LogFileFilter(LogFileListActivity activity) {
    this.activity = activity;
  }

  LogFileFilter(LogFileListActivity activity, byte marker) {
    this(activity);
  }

  @Override
  public final boolean accept(File dir, String name) {
    // The match is case-sensitive, so a name ending in .MDL is not listed.
    return name.endsWith(".mdl");
  }
}
