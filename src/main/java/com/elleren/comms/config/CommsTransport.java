package com.elleren.comms.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.elleren.comms.ConnectionAction;
import com.elleren.comms.ConnectionType;
import com.elleren.log.DebugLog;

/**
 * Abstraction for generic ECU communications.  Defines the communications abilities, agnositic
 * to the actual transport method.
 */
public abstract class CommsTransport {
    /**
     * Shared by all transports. Volatile so resetLogging from any thread takes effect.
     */
    private static volatile boolean logTraffic = false;
    protected SparseArray<byte[]> cache = new SparseArray();
    protected byte[] singleByte = new byte[1];
    /**
     * Read by the Bluetooth reader thread to decide when to wake a waiting reader. -1 means
     * read-all.
     */
    protected int requestedLength;
    private Handler handler;
    private boolean connected = false;

    protected abstract boolean isSupported();

    public abstract ConnectionAction getActivationRequest(Activity currentActivity);

    /**
     * Check if the type of connection is currently usable
     *
     * @return True if the communications stack appears to be available and working
     */
    public final boolean isAvailable() {
        boolean available;
        try {
            // A RuntimeException, such as one from a missing adapter, counts as unavailable.
            available = this.isSupported();
        } catch (RuntimeException e) {
            Log.e("ECUConnection", "RTE whilst testing usability.", e);
            available = false;
        }
        return available;
    }

    public final boolean isConnected() {
        return connected;
    }

    protected abstract void connect();

    protected abstract void disconnect();

    protected abstract void writeBytes(byte[] b, int[] timings);

    protected abstract byte[] readRaw(int length);

    public abstract ConnectionType getType();

    /**
     * Attach the handler for connection messages and open the physical connection
     */
    public final void attach(Handler handler) {
        // The handler must be set before connect, because the connect threads send messages
        // through it.
        this.handler = handler;
        connect();
    }

    /**
     * Close the port, no matter what state it happens to be in
     */
    public final void close() {
        // Cleared first so isConnected is false while teardown runs.
        connected = false;
        disconnect();
    }

    /**
     * Send a message to the attached handler
     */
    private void sendMessage(int type) {
        // Codes: 1 connected, 2 disconnected, 3 lost, 4 failed.
        Message message = handler.obtainMessage(type);
        Log.d("ECUConnection", "Sending Message " + message.toString());
        handler.sendMessage(message);
    }

    /**
     * Notify the handler that the link has been established
     */
    protected final void notifyConnected() {
        connected = true;
        sendMessage(1);
    }

    /**
     * Notify the handler that the link has been closed
     */
    protected final void notifyDisconnected() {
        connected = false;
        sendMessage(2);
    }

    /**
     * Notify the handler that the link could not be established
     */
    protected final void notifyFailed() {
        connected = false;
        sendMessage(4);
    }

    /**
     * Notify the handler that the connection was lost.
     */
    protected final void notifyLost() {
        connected = false;
        sendMessage(3);
    }

    public abstract int getFlags();

    /**
     * Read from the specific medium and return the data.  Set the length to -1 in order to read
     * all available data.
     *
     * @param length The length to be read in bytes.
     * @return The read data returned as a byte array, or null if the read failed.
     */
    public final byte[] read(int length) {
        // Stored before readRaw so the reader thread can compare incoming data against it.
        this.requestedLength = length;
        byte[] result = null;

        try {
            result = readRaw(length);
            if (logTraffic) {
                int lengthToLog = requestedLength;
                if (lengthToLog == -1) {
                    // A read-all dump is capped at 50 bytes.
                    lengthToLog = 50;
                    DebugLog.getInstance().logDebug("Limited to first 50 bytes");
                }

                // Hex dump with an ASCII column, 40 bytes per line
                StringBuffer dump = new StringBuffer();
                StringBuffer ascii = new StringBuffer();
                StringBuffer hex = new StringBuffer();
                // readRaw may return fewer bytes than requested.
                if (lengthToLog > result.length) {
                    lengthToLog = result.length;
                }
                for (int i = 0; i < lengthToLog; i++) {
                    char c = (char) result[i];
                    hex = hex.append(String.format(" %02x", result[i]));
                    if (c >= ' ' && c <= '\u007f') {
                        ascii.append(c);
                    } else {
                        ascii.append('.');
                    }
                    // Each full line is 40 bytes: 40 × " xx" gives 120 hex chars plus the ASCII
                    // column.
                    if ((i + 1) % 40 == 0) {
                        dump.append(hex).append(" ").append(ascii).append("\n");
                        ascii = new StringBuffer();
                        hex = new StringBuffer();
                    }
                }
                if (ascii.length() > 0) {
                    // The last partial line is padded to 120 chars so its ASCII column aligns with
                    // full lines.
                    dump.append(String.format("%1$-120s %2$s\n", hex.toString(), ascii.toString()));
                }

                DebugLog.getInstance().logDebug(String.format("%s: %s %s", getClass().getName(), "READ", dump.toString()));
            }
        } catch (RuntimeException rte) {
            Log.e("ECUConnection", "RTE whilst attempting a read.  Dropping the connection!", rte);
            // Any RuntimeException drops the link, and result stays null.
            close();
            sendMessage(2);
        }

        return result;
    }

    /**
     * Write the data to the connected link
     */
    public final void write(byte[] b, int[] timings) {
        try {
            writeBytes(b, timings);
        } catch (RuntimeException rte) {
            Log.e("ECUConnection", "RTE whilst attempting a write.  Dropping the connection!", rte);
            close();
            sendMessage(2);
        }
    }

    protected final byte[] cachedBuffer(int length) {
        // Returns the cached array for this length, then stores a fresh one. The same array is
        // never handed out twice, and every call allocates.
        synchronized (cache) {
            byte[] data = cache.get(length);
            if (data == null) {
                data = new byte[length];
            }
            cache.put(length, new byte[length]);
            return data;
        }
    }

    public static void resetLogging() {
        logTraffic = false;
    }
}
