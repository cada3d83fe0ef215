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

    @Override
    public void onReceive(Context context, Intent intent) {

        // The cast requires registration through an Activity, as registerNotificationReceiver
        // does. onReceive runs on the main thread.
        ProgressNotifier.INSTANCE.checkPendingNotifications2((Activity) context);
    }
}
