/*
 * Runs the .mdl-to-.msl conversion off the UI thread. onPreExecute creates the progress monitor
 * and its child on the UI thread before doInBackground uses the child. The converter calls
 * reportPercent from the worker thread, and publishProgress carries each value to onProgressUpdate
 * on the UI thread.
 */
package com.elleren;

import android.os.AsyncTask;

import com.elleren.activity.LogFileListActivity;
import com.elleren.datalog.LogManager;
import com.elleren.notification.ProgressNotifier;
import com.elleren.notification.progress.ProgressReporter;

/**
 * Converts a binary .mdl log of the current project to a .msl text log in the background, shows the
 * progress in a banner and then shares the .msl file.
 */
public final class DatalogConvertTask extends AsyncTask<String, Integer, String> {

	private final LogFileListActivity activity;
	private ProgressReporter progressTask;
	private ProgressReporter conversion;

	public DatalogConvertTask(LogFileListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressTask = ProgressNotifier.INSTANCE.createProgressMonitor();
		progressTask.beginTask("Converting log to .msl");
		conversion = progressTask.createChild();
	}

	@Override
	protected String doInBackground(String... mdlNames) {
		// Only the first name passed to execute is converted.
		conversion.beginTask(mdlNames[0]);
		return new LogManager().convertToMsl(mdlNames[0], this);
	}

	/**
	 * Called by the converter after each record.
	 */
	public void reportPercent(int percent) {
		publishProgress(percent);
	}

	@Override
	protected void onProgressUpdate(Integer... percent) {
		conversion.setPercent(percent[0]);
	}

	@Override
	protected void onPostExecute(String mslName) {
		conversion.done();
		progressTask.done();
		// Sharing happens only after a conversion that completed; a cancelled task goes to
		// onCancelled instead.
		LogManager.shareLog(mslName, activity);
	}

	@Override
	protected void onCancelled() {
		// Only the parent monitor is closed here, and nothing is shared.
		progressTask.done();
	}
}
