/*
 * Builds the dashboard when the project-initialise-complete broadcast arrives. DashboardActivity
 * registers this receiver in onResume and unregisters it in onPause, so it acts only while the
 * activity is resumed.
 */
package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ProjectLoadedReceiver extends BroadcastReceiver
{
	final DashboardActivity activity;

    ProjectLoadedReceiver(DashboardActivity a)
	{
		activity = a;
	}

	@Override
    public final void onReceive(final Context context,
                         final Intent intent)
   {
      final String msg = intent.getAction();

      if (msg.equals("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE"))
      {
         Log.d("DashboardActivity", "Received project loaded broadcast; setting up dashboard.");
         activity.buildDashboard();
      }
   }
}
