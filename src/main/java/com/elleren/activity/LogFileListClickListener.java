package com.elleren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener which opens a log file options panel when a list item is clicked
 */
final class LogFileListClickListener implements AdapterView.OnItemClickListener {
  /**
   * Holds the activity so a row click can record the selection and open its options dialog.
   */
  final LogFileListActivity activity;

  LogFileListClickListener(LogFileListActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // Stores the clicked row so the dialog's listeners know which log file to act on.
    activity.selectedPosition = position;
    Bundle bundle = new Bundle();
    activity.showDialog(0, bundle);
  }
}
