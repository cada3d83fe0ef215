package com.elleren.comms;

import android.os.Handler;

import com.elleren.comms.config.CommsTransport;
import com.elleren.packet.PacketValidator;

/**
 * Owns the transport and listener. Its handler is created on a separate looper thread.
 */
public class ConnectionManager {
    static final String TAG = ConnectionManager.class.getName();

    final CommsTransport connection;
    CommCallbacks listener;
    Handler handler;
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
    }

    /**
     * Stop looking for data
     */
    public final void shutdown() {
        // Valid only once LooperThread has assigned handler.
        handler.removeCallbacksAndMessages(null);
        // Quitting the looper ends LooperThread's loop.
        handler.getLooper().quit();
    }
}
