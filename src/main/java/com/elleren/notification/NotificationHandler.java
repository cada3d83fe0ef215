package com.elleren.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elleren.ElleRenApplication;

/**
 * Handler which hides notification when 100%
 */
final class NotificationHandler extends Handler {

	final ProgressNotifier notifier;

	NotificationHandler(ProgressNotifier notifier, Looper looper) {
		super(looper);
		this.notifier = notifier;
	}

	/**
	 * Every message, whatever its what value, means the shown monitor finished 3000 ms ago.
	 */
	@Override
	public void handleMessage(Message msg) {

		Log.d(ProgressNotifier.TAG, "handleMessage (notification is 100%)");

		// If another monitor is queued and a banner is shown, the banner is reused rather than
		// hidden. With no banner, the Activity is asked to build one.
		if (notifier.pendingMonitors.peek() != null) {
			Log.d(ProgressNotifier.TAG, "...there's another pending monitor");
			if (notifier.currentBanner != null) {
				Log.d(ProgressNotifier.TAG, "...going to recycle current monitor into new");

				// There is a new monitor pending and we are currently showing
				// an existing one. Switch the monitor in the view/dataset.

				notifier.currentMonitor = notifier.pendingMonitors.poll();
				// The existing view switches to the new monitor, so no new banner is created.
				Log.d(ProgressNotifier.TAG, "recycleNotification()");

				if (notifier.currentBanner != null) {
					// Replace monitor of the current view with the new current monitor
					notifier.currentView.setMonitor(notifier.currentMonitor);
				}

				// If its already 100% when constructed, the message is missed by the underlying data model as no listener.
				if (notifier.currentMonitor.isDone()) {
					Log.d(ProgressNotifier.TAG, "recycleNotification(). Already 100% so sending delayed message to disappear.");
					notifier.handler.sendEmptyMessageDelayed(0, 3000);
				}
			} else {
				Log.d(ProgressNotifier.TAG, "...no present monitor so kicking Activity for the pending one");
				ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_NOTIFICATION_PENDING");
			}
		} else {
			Log.d(ProgressNotifier.TAG, "handler hiding crouton");

			// There are no more pending monitors so we can hide the currently active one
			if (notifier.currentBanner != null) {
				notifier.currentBanner.e();
			}

			// Reset these so the next checkPendingNotifications2 polls the queue again.
			notifier.currentMonitor = null;
			notifier.currentBanner = null;
			notifier.currentView = null;
		}
	}
}
