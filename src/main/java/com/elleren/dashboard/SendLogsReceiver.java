/*
 * Each broadcast received hands the intent's logFileName extra, or null when that extra is absent,
 * together with the held activity to LogManager.shareLog.
 */
package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elleren.datalog.LogManager;

/**
 * Shares the log file named by the "com.elleren.SEND_LOGS" broadcast, from the dashboard.
 */
final class SendLogsReceiver extends BroadcastReceiver
{
	final DashboardActivity activity;

	SendLogsReceiver(DashboardActivity a)
	{
		activity = a;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		LogManager.shareLog(intent.getStringExtra("logFileName"), activity);
	}
}
