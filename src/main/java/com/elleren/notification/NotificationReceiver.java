package com.elleren.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast requests to rebuild the Activity's notification
 * from a background thread which may have queued some
 */
final class NotificationReceiver extends BroadcastReceiver {

    /** The activity this receiver was registered with. */
    private final Activity activity;

    NotificationReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // onReceive runs on the main thread.
        ProgressNotifier.INSTANCE.checkPendingNotifications2(activity);
    }
}
