/*
 * Reads the connection widget's status text on the calling thread and posts a WidgetRefreshTask to
 * the UI thread, which updates the image view, logo, status message and logging icon.
 */
package com.elleren.dashboard;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.elleren.notification.ConnectionStatus;

@SuppressLint("NewApi")
final class WidgetImageRefresher {
	
	final DashboardActivity activity;
	DashboardActivity dashboardActivity;
	ConnectionStatus widget;
	ImageView imageView;
	
	public WidgetImageRefresher(final DashboardActivity activ, final DashboardActivity dashboardActivity, final ConnectionStatus widget, final ImageView imageView) {
		activity = activ;
		this.dashboardActivity = dashboardActivity;
		this.widget = widget;
		this.imageView = imageView;
	}
	
	public final void refresh() {
		// Read here so the posted task shows the text as it was when refresh was called.
		final String statusText = widget.getStatusText();
		
		dashboardActivity.runOnUiThread(new WidgetRefreshTask(this, statusText));
	}
}
