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

	/** The activity this receiver was registered with. */
	private final Activity activity;

	DialogReceiver(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * Handler for the pending dialog notification.
	 * 
	 * @param context
	 *            Context (ignored: the dialog shows in the registering activity).
	 * @param intent
	 *            Intent for the event (ignored).
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Non-Sherlock activities are ignored by showNext.
		DialogQueue.INSTANCE.showNext(activity);
	}

}
