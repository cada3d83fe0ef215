package com.elleren.comms;

import android.os.Handler;

import com.elleren.comms.config.CommsTransport;
import com.elleren.packet.PacketValidator;

import java.util.concurrent.CountDownLatch;

/**
 * Owns the transport and listener. Its handler is created on a separate looper thread.
 */
public class ConnectionManager {
    static final String TAG = ConnectionManager.class.getName();

    final CommsTransport connection;
    CommCallbacks listener;
    Handler handler;
    /**
     * Counted down by LooperThread once handler is assigned.
     */
    final CountDownLatch handlerReady = new CountDownLatch(1);
    PacketValidator validator;

    /**
     * Create an ECU monitor to handle the physical connection
     *
     * @param connection The comms abstraction for dragging data back and forth
     */
    public ConnectionManager(CommsTransport connection, CommCallbacks listener) {
        (new LooperThread(this, (byte)0)).start();
        this.connection = connection;
        this.listener = listener;
        this.validator = new PacketValidator();
        connection.getFlags();
        // Waits for the handler, so that a connection failing at once can still shut it down.
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stop looking for data
     */
    public final void shutdown() {
        handler.removeCallbacksAndMessages(null);
        // Quitting the looper ends LooperThread's loop.
        handler.getLooper().quit();
    }
}
