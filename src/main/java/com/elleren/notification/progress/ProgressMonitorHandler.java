/*
 * Runs on the looper it is given, turning each message posted by a ProgressMonitorImpl setter into
 * a listener notification on that looper's thread.
 */
package com.elleren.notification.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles thread-rendezvous for update progress messages
 */
final class ProgressMonitorHandler extends Handler {

    final ProgressMonitorImpl monitor;

    ProgressMonitorHandler(ProgressMonitorImpl monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {

        int what = msg.what;

        // Every message code leads to the same full notification.
        monitor.notifyListeners();
    }
}
