/*
 * Carries out the option picked from a log file's action dialog on the file at the activity's
 * selected position. Option 0 opens a convert prompt whose buttons both go to
 * ConvertPromptListener. Options 1 to 3 start the viewer, graph mapper or scatter graph activity,
 * passing the file name as the "logFileName" extra. Option 4 deletes the file from the project's
 * log directory and rereads the list.
 */
package com.elleren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;

import java.io.File;

/**
 * Listener which responds when an item is chosen from the log file options dialog
 */
final class LogFileActionListener implements DialogInterface.OnClickListener {
  final LogFileListActivity activity;

  LogFileActionListener(LogFileListActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
    // A null list, or a position at or past the list's end (for example after a delete shrank it),
    // makes the click do nothing.
    if (activity.logFileNames != null && activity.logFileNames.length > activity.selectedPosition) {
      Intent intent;
      switch (whichButton) {
        case 0:
          // Email log
          DialogInterface.OnClickListener dialogClickListener =
              new ConvertPromptListener(this);

          // Both buttons share one listener, which tells them apart by the button id it receives.
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(R.string.convert_to_msl_before_email)
              .setPositiveButton(R.string.convert_to_msl, dialogClickListener)
              .setNegativeButton(R.string.keep_mdl, dialogClickListener)
              .show();

          break;
        case 1:
          // Log viewer
          intent = new Intent(activity, LogViewerActivity.class);
          intent.putExtra("logFileName", activity.logFileNames[activity.selectedPosition]);
          activity.startActivity(intent);
          break;
        case 2:
          // Log graph mapper
          intent = new Intent(activity, LogGraphMapActivity.class);
          intent.putExtra("logFileName", activity.logFileNames[activity.selectedPosition]);
          activity.startActivity(intent);
          break;
        case 3:
          // Scatter Graph
          intent = new Intent(activity, LogScatterGraphActivity.class);
          intent.putExtra("logFileName", activity.logFileNames[activity.selectedPosition]);
          activity.startActivity(intent);
          break;
        case 4:
          // Delete file
          File file =
              new File(ElleRenApplication.getProject().getLogDirectory().getPath(),
                  activity.logFileNames[activity.selectedPosition]);

          // A failed delete is only logged. The list is reread below either way.
          boolean deleted = file.delete();

          if (!deleted)
            Log.e("LogFileListActivity", "Couldn't delete data log file " + file.getName());

          // The names are reread before the adapter is cleared, because the adapter takes its rows
          // and count from this array, not from its own items.
          activity.logFileNames = LogFileListActivity.listLogFileNames(activity);
          // Clearing the ArrayAdapter notifies its list by default, so the view redraws from the
          // new array.
          activity.adapter.clear();
      }
    }
  }
}
