package com.elleren.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for pending dialog broadcasts; shows the next queued dialog in the
 * receiving activity.
 * 
 */
final class DialogReceiver extends BroadcastReceiver {

	/**
	 * Handler for the pending dialog notification.
	 * 
	 * @param context
	 *            Activity context.
	 * @param intent
	 *            Intent for the event (ignored).
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// The cast relies on registration through DialogQueue.registerReceiver with an Activity.
		// Non-Sherlock activities are ignored by showNext.
		DialogQueue.INSTANCE.showNext((Activity) context);
	}

}
