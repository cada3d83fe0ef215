/*
 * Shows each log file as a list row with its name and formatted size. Row count and row contents
 * come from the activity's logFileNames array, which is filled when the adapter is built, not from
 * the ArrayAdapter's own item list. Each row reads the file's length from the project's log
 * directory.
 */
package com.elleren.activity;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;

import java.io.File;

final class LogFileAdapter extends ArrayAdapter<Object> {
  private final Context context;
  final LogFileListActivity activity;

  public LogFileAdapter(LogFileListActivity activity, Context context) {
    super(context, R.layout.filerowlayout);
    this.activity = activity;
    this.context = context;
    // The activity's array is filled here so that getCount and getView have names from the first
    // layout pass.
    activity.logFileNames = LogFileListActivity.listLogFileNames(activity);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.filerowlayout, parent, false);
    TextView label = (TextView) rowView.findViewById(R.id.filenamelabel);
    TextView subLabel = (TextView) rowView.findViewById(R.id.fileinfoslabel);

    String filename = activity.logFileNames[position];
    if (activity.logFileNames.length > position) {
      label.setText(activity.logFileNames[position]);

      File logFile =
          new File(ElleRenApplication.getProject().getLogDirectory().getPath() + "/" + filename);

      // Formatter turns the byte count into a short size string, for example 2048 bytes shown in
      // kB. A file that no longer exists reports length 0.
      subLabel.setText(Formatter.formatFileSize(context, logFile.length()));
    }

    return rowView;
  }

  @Override
  public final int getCount() {
    // The count follows the array, so replacing logFileNames changes the rows shown on the next
    // refresh.
    return activity.logFileNames.length;
  }
}
