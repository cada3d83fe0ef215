/*
 * Receives the CommService binding for DashboardActivity and connects the activity to it. The
 * service and its state handler are stored in the activity, and a refresh republishes the current
 * state. A connect is sent when auto-connect is allowed, a connection is usable and the preference
 * is on. When the service is lost, only commService is cleared.
 */
package com.elleren.dashboard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.comms.service.CommService;
import com.elleren.comms.service.LocalBinder;

final class DashboardServiceConnection implements ServiceConnection
{
	final DashboardActivity activity;
	
	DashboardServiceConnection(DashboardActivity a)
	{
		activity = a;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.commService = ((LocalBinder) service).getService();
		final Handler handler = activity.uiHandler;
		CommService.reset();
		activity.messageHandler = activity.commService.getHandler();
		activity.sendRefreshMessage();

		if (activity.autoConnectAllowed
           && ConnectionFactory.INSTANCE.isConnectionUsable()
           && AppPreferences.getBooleanByResId(R.string.prefkey_auto_connect_is_selected))
        {
           activity.sendConnectMessage();
        }
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.commService = null;
	}
}
