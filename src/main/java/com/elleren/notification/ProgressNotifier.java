/*
 * Shows queued progress monitors one at a time in the Activity and removes each a few seconds
 * after it finishes. createProgressMonitor queues a new monitor whose changes call back
 * onProgressChanged2; while nothing is shown, a change sends a broadcast, and the receiver set up
 * by registerNotificationReceiver calls checkPendingNotifications2, which takes the oldest queued
 * monitor and builds its view and banner. When the shown monitor is done, a message delayed by
 * 3000 ms reaches NotificationHandler, which moves on to the next monitor or hides the banner.
 * currentMonitor, currentBanner and currentView are cleared together.
 */
package com.elleren.notification;

import a.a.a.a.a.a_2;
import a.a.a.a.a.b_2;
import a.a.a.a.a.c;
import a.a.a.a.a.e;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.notification.progress.ProgressListener;
import com.elleren.notification.progress.ProgressMonitor;
import com.elleren.notification.progress.ProgressMonitorImpl;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.notification.progress.ProgressView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Listens for progress changes and shows the pending progress monitors
 * one after another as croutons in the Activity.
 */
public enum ProgressNotifier implements e, ProgressListener {
    INSTANCE;

    static final String TAG = ProgressNotifier.class.getName();
    ProgressMonitor currentMonitor;
    c currentBanner;
    ProgressView currentView;

    /**
     * Bound to the main looper, so delayed hide messages run on the same thread as the broadcast
     * receiver.
     */
    Handler handler = new NotificationHandler(this, Looper.getMainLooper());

    /**
     * A ConcurrentLinkedQueue, so adds from any thread need no extra lock; monitors leave it
     * oldest first.
     */
    Queue<ProgressMonitor> pendingMonitors = new ConcurrentLinkedQueue<ProgressMonitor>();

    public ProgressReporter createProgressMonitor() {
        // Index 3 counts down from the top of the trace, including getStackTrace itself, so it
        // names a method above this one; the exact frame depends on the runtime's trace layout.
        Log.d(TAG, "getProgressMonitor() from " + Thread.currentThread().getStackTrace()[3].getMethodName());
        // The notifier is the monitor's first listener, so each posted change reaches
        // onProgressChanged2 on the main looper.
        ProgressMonitorImpl progress = new ProgressMonitorImpl(this);
        pendingMonitors.add(progress);
        return progress;
    }

    @Override
    public void onProgressChanged2(ProgressMonitor p) {

        // If the current monitor we're showing finishes, set timer for Crouton to close
        if (p == currentMonitor && p.isDone()) {
            Log.d(TAG, "onProgressChanged(). " + p.getTaskName() + " isDone, so sending delayed message to vanish in few seconds");
            // The three-second delay keeps the finished banner visible before NotificationHandler
            // acts.
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        // Any monitor's change triggers this while nothing is shown, even when it is not the queue
        // head; the check then shows the oldest queued monitor.
        if (currentMonitor == null) {
            Log.d(TAG, "onProgressChanged(). No current notification, so kicking Activity");
            ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_NOTIFICATION_PENDING");
        }
    }

    public void checkPendingNotifications2(Activity context) {

        Log.d(TAG, "checkPendingNotifications()");

        // Does nothing while a monitor is shown; queued monitors wait for NotificationHandler.
        if (currentMonitor == null) {

            // Polling removes the head, so this path shows each monitor at most once; an empty
            // queue leaves currentMonitor null.
            currentMonitor = pendingMonitors.poll();

            if (currentMonitor != null) {
                Log.d(TAG, "...pending notification in queue so makeNotification()");
                Log.d(TAG, "makeNotification() for " + currentMonitor.getTaskName());

                LayoutInflater infl = context.getLayoutInflater();
                ViewGroup container = (ViewGroup) infl.inflate(R.layout.progress_toast_container, null);

                ProgressView view = new ProgressView(context);
                // setMonitor registers the view as a listener and draws it once right away.
                view.setMonitor(currentMonitor);

                container.addView(view);

                currentView = view;

                a_2 cfg = new b_2().a(Color.WHITE).a().b().c();
                c crouton = c.a(context, container);
                currentBanner = crouton.a(cfg);
                // Passes this notifier, whose b() clears the current monitor, banner and view.
                currentBanner.a(this);
                currentBanner.b();

                // If its already 100% when constructed, the message is missed by the underlying data model as no listener.
                if (currentMonitor.isDone()) {
                    Log.d(TAG, "makeNotification(). Already isDone so sending delayed message to disappear.");
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }
            else {
                // Nothing to display
            }
        } else {
            // Current is already active
        }
    }

    @Override
    public void b() {
        Log.d(TAG, "onRemoved  nulling view + dataset");
        // Once cleared, the next change of a queued monitor or the next check shows the following
        // one.
        currentMonitor = null;

        currentBanner = null;
        currentView = null;
    }

    /**
     * Register the Activity to monitor for notifications
     */
    public static BroadcastReceiver registerNotificationReceiver(Activity activity) {

        NotificationReceiver receiver = new NotificationReceiver(activity);
        IntentFilter filter = new IntentFilter("com.elleren.BROADCAST_NOTIFICATION_PENDING");

        activity.registerReceiver(receiver, filter);
        // Checks at once, so monitors queued while no receiver was registered appear without
        // waiting for a broadcast.
        INSTANCE.checkPendingNotifications2(activity);

        return receiver;
    }

    public static void unregisterNotificationReceiver(Activity activity, BroadcastReceiver broadcastReceiver) {
        activity.unregisterReceiver(broadcastReceiver);
    }
}
