/*
 * Handler kept by the dashboard as uiHandler; it holds the activity weakly and ignores every
 * message.
 */
package com.elleren.dashboard;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DashboardHandler extends Handler
{
	private final WeakReference<DashboardActivity> activityRef;

	public DashboardHandler(DashboardActivity a)
	{
		activityRef = new WeakReference<DashboardActivity>(a);
	}
	
    @Override
    public final void handleMessage(Message msg)
    {
    	// No messages are handled.
    }
}
