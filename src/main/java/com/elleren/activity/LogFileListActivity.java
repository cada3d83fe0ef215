package com.elleren.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import com.dtadroid.R;
import com.elleren.DatalogConvertTask;
import com.elleren.ElleRenApplication;
import com.elleren.file_io.FileManager;

/**
 * Lists the log files of the current project. Tapping an entry opens dialog 0, which offers the
 * actions for that file.
 */
public class LogFileListActivity extends ElleRenFragmentActivityBase {

	LogFileAdapter adapter;
	int selectedPosition;
	String[] logFileNames;

	DatalogConvertTask logFileDialogHelper;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.varlist);

		boolean storageAvailable = FileManager.checkStorageAvailable();

		// Without storage no adapter is set, so the list stays empty.
		if (storageAvailable) {

			adapter = new LogFileAdapter(this, this);
			// Changes to the adapter redraw the list without a manual notify call.
			adapter.setNotifyOnChange(true);

			// Set the adapter
			ListView lv = (ListView) findViewById(R.id.list);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new LogFileListClickListener(this));

		}
	}

	// Lists the log files in the current project's log directory.
	static String[] listLogFileNames(LogFileListActivity activity) {
		// The current project must be non-null. An unreadable log directory lists no files.
		String[] names = ElleRenApplication.getProject().getLogDirectory().list(new LogFileFilter(activity, (byte) 0));
		return names != null ? names : new String[0];
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		switch (id) {

		// Any id other than 0 returns null, so no dialog is shown for it.
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.choose_action);
			builder.setItems(R.array.string_array_dialog_log_click, new LogFileActionListener(this));
			return builder.create();
		}
		return null;
	}
}
