/*
 * Keeps the fragment it was built for, but onReceive is empty, so every broadcast reaching it is
 * dropped without effect.
 */
package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver held by the dashboard fragment. Nothing registers it and no broadcast for it is known,
 * so it does nothing.
 */
final class DashboardReceiver extends BroadcastReceiver
{
	final DashboardFragment fragment;

	DashboardReceiver(DashboardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
	}
}
