/*
 * Daemon thread that gives a ConnectionManager its message loop: it prepares a looper, builds the
 * CommandHandler on it, registers it with the application, releases the manager's waiting
 * constructor through the latch, then loops until shutdown quits the looper.
 */
package com.elleren.comms;

import android.os.Looper;

import com.elleren.ElleRenApplication;

final class LooperThread extends Thread {
    final ConnectionManager owner;

    private LooperThread(ConnectionManager manager) {
        owner = manager;
        setDaemon(true);
        setName(ConnectionManager.TAG);
    }

    LooperThread(ConnectionManager manager, byte unused) {
        this(manager);
    }

    public final void run() {
        Looper.prepare();
        owner.handler = new CommandHandler(owner, (byte)0);
        ElleRenApplication.setMessageHandler(owner.handler);
        owner.handlerReady.countDown();
        Looper.loop();
    }
}
