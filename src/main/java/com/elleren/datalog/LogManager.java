/*
 * Drives a binary log and a tab-separated text log together for one logging session. startLogging
 * builds one timestamp and gives it to both writers, onDataReceived adds a record to each, and
 * stopLogging closes both. The read methods only forward to the binary log and rely on the channel
 * list that loadLogFile or convertToMsl builds by reading a header.
 */
package com.elleren.datalog;

import android.content.Context;

import com.dtadroid.R;
import com.elleren.DatalogConvertTask;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.DataCallback;
import com.elleren.file_io.ShareHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class LogManager implements DataCallback {

	private MdlLogFile logDelegate = new MdlLogFile();
	private TextLogger mdlLog = new TextLogger();

	public final void startLogging() {
		Date date = new Date();
		// The pattern has no colons or spaces, so the result can serve as a file base name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'_'HH-mm-ss", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getDefault());
		String time = dateFormat.format(date);
		// Both writers get the same base name, and each adds its own extension (.mdl or .msl).
		logDelegate.open(time);

		mdlLog.start(time);
	}

	public final void stopLogging() {
		logDelegate.close();
		mdlLog.stop();
	}

	public final String convertToMsl(String fileName, DatalogConvertTask control) {
		return logDelegate.convertToMsl(fileName, control);
	}

	public final void setPage(int page) {
		logDelegate.setPage(page);
	}

	public final int readValues(int[] channels, double[][] values,
			int maxSamples) {
		return logDelegate.readValues(channels, values, maxSamples);
	}

	public final float getLowValue(int index) {
		return logDelegate.getLowValue(index);
	}

	public final float getHighValue(int index) {
		return logDelegate.getHighValue(index);
	}

	public final String getChannelName(int index) {
		return logDelegate.getChannelName(index);
	}

	public final int indexOf(String channelName) {
		return logDelegate.indexOfChannel(channelName);
	}

	public final String[] getChannelNames() {
		return logDelegate.getChannelNames();
	}

	public final String getShortName(int channel) {
		return logDelegate.getShortName(channel);
	}

	public final String getLogFileName() {
		return mdlLog.getFileName();
	}

	/**
	 * Looks up the named file in the current project's log directory and passes its absolute path
	 * to the share helper with the app's subject and body strings.
	 */
	public static void shareLog(final String filename, final Context maintab) {

		final File logFile = new File(ElleRenApplication.getProject()
				.getLogDirectory(), filename);
		final String subject = maintab.getString(R.string.email_subject);
		final String body = maintab.getString(R.string.email_body);
		final List<String> paths = new ArrayList<String>();
		paths.add(logFile.getAbsolutePath());
		ShareHelper.shareFiles(maintab, subject, body, paths);
	}

	public final void writeCalibration() {
		logDelegate.writeCalibration();
	}

	public final void writeMarker(final String message) {
		mdlLog.writeMarker(message);
	}

	@Override
	public final void onDataReceived() {
		// The text row can be skipped when the counter shows a gap, so the two files may end up
		// with different row counts.
		logDelegate.writeSamples();
		mdlLog.writeRow();
	}

	/**
	 * Must run before the read methods, because they index the channel list this builds.
	 */
	public final void loadLogFile(String logToLoad) {
		logDelegate.readHeader(logToLoad);
	}

}
