/*
 * Connects to an ECU over TCP using the address and port preferences, with the socket work split
 * between this class and SocketConnector. isSupported checks and stores the address and port, and
 * connect starts a thread running SocketConnector, which fills socket, inputStream and
 * outputStream and then reports through notifyConnected or notifyFailed. readRaw and writeBytes
 * use those streams until disconnect closes and clears them, and both log timing against the
 * shared lastTransferTime.
 */
package com.elleren.comms.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.comms.ConnectionAction;
import com.elleren.comms.ConnectionStats;
import com.elleren.comms.ConnectionType;
import com.elleren.util.ParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public final class SocketConnection extends CommsTransport {

    private ConnectionStats stats = new ConnectionStats();

    private Thread readerThread;
    private SocketConnector connectTask;

    /**
     * Set only by isSupported, true when the preferences gave an address and a non-zero port; it
     * does not track the socket.
     */
    private boolean connected = false;

    /**
     * Package-private so that SocketConnector can set them from its thread.
     */
    Socket socket;
    InputStream inputStream;
    OutputStream outputStream;
    String ecuAddress;
    int ecuPort;
    /**
     * Time of the last completed read or write in milliseconds; 0 means none yet, which skips the
     * gap log.
     */
    private long lastTransferTime = 0;

    SocketConnection() {
    }

    @Override
    public final ConnectionType getType() {
        return ConnectionType.NETWORK;
    }

    @Override
    @SuppressLint("InlinedApi")
    protected final boolean isSupported() {
        String address = null;
        String temp = null;
        int port = 0;

        connected = false;

        address = AppPreferences.getStringByResId(R.string.prefkey_ECU_address);
        temp = AppPreferences.getStringByResId(R.string.prefkey_ECU_port);
        try {
            // A missing or non-numeric port leaves port at 0, so isSupported returns false.
            port = Integer.valueOf(temp);
        } catch (NumberFormatException ex) {
            Log.e("Socket_ECUConnection", String.format("Could not parse %s as a port number", temp));
        }

        if (address != null && port != 0) {
            ecuAddress = address;
            ecuPort = port;
            connected = true;
        }
        return connected;
    }

    @Override
    public final void connect() {
        // Returns at once. The outcome arrives later from the new thread, through notifyConnected
        // or notifyFailed.
        connectTask = new SocketConnector(this);
        readerThread = new Thread(connectTask);
        readerThread.setName("Socket_ECUConnection");
        readerThread.start();
    }

    @Override
    public final void disconnect() {
        try {
            // TODO : Create and send a logout message to the ECU
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            // Closing and nulling socket makes later readRaw calls skip straight to notifyFailed
            // and notifyLost.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final byte[] readRaw(int length) {
        boolean readRequired;
        int len = requestedLength;
        if (len > 0) {
            readRequired = false;
        } else {
            len = 4096;
            readRequired = true;
        }
        byte[] data = cachedBuffer(len);

        if (socket != null) {
            int readLen = 0;
            int bytesToRead = 0;

            if (socket.isClosed()) {
                notifyLost();
            }
            /* Discard any input data beyond the expected response length.
			 * There may have been a previous comms timeout where we have
			 * written a command but failed to get a response.
			 * Any remaining input data would screw all future transactions
			 * by off by one comparisons on the response.
			 */
            try {
                // The one-second wait happens only when requestedLength is exactly -1, after which
                // available() is read again.
                bytesToRead = inputStream.available();
                if (requestedLength == -1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bytesToRead = inputStream.available();
                }

                // Asking for 4 bytes with 10 waiting reads and drops the first 6, so the read
                // below gets the last 4.
                if (bytesToRead > len) {
                    readLen = inputStream.read(data, 0, bytesToRead - len);
                    Log.d("Socket_ECUConnection", String.format("Removing %d bytes of dreck %s", readLen, ParseUtils.hexDump(data, readLen)));
                }

                synchronized (this) {
                    // now marks the start of this read; the log shows its duration and the gap
                    // since the previous transfer.
                    long now = System.currentTimeMillis();
                    if (readRequired) {
					/*	Only read if there is something to read. */
                        Arrays.fill(data, (byte) 0);
                        int readLength = bytesToRead;
                        // With 20 bytes waiting, min(20, 4096) reads all 20; with none, the buffer
                        // comes back zero-filled.
                        bytesToRead = Math.min(readLength, len);
                        if (bytesToRead > 0) {
                            readLen = inputStream.read(data, 0, bytesToRead);
                            Log.d("Socket_ECUConnection", String.format("Read %d bytes : %s", readLen, ParseUtils.hexDump(data, readLen)));
                        } else {
                            Log.d("Socket_ECUConnection", "Nothing to read!");
                        }
                    } else {
                        int offset = 0;
                        boolean done = false;
                        int chunks = 0;
                        int readSizeRemaining = len;

                        // Blocks until len bytes arrive: for 8 bytes, a read of 3 moves offset to
                        // 3 with 5 remaining, then a read of 5 reaches 8 and stops.
                        do {
                            chunks++;
                            bytesToRead = inputStream.read(data, offset, readSizeRemaining);
                            // End of stream and a read timing out after the 5 seconds set by
                            // SocketConnector both raise IOException, which is caught below and
                            // ends in notifyFailed and notifyLost.
                            if (bytesToRead < 0) {
                                throw new IOException("End of stream");
                            }
                            if (bytesToRead + offset < len) {
                                offset += bytesToRead;
                                readSizeRemaining = len - offset;
                            } else {
                                done = true;
                            }

                        } while (!done);
                    if (chunks > 1)
                        Log.d("Socket_ECUConnection", "Read chunks:" + chunks);
                    }
                    long now2 = System.currentTimeMillis();
                    if (lastTransferTime != 0)
                        Log.d("Socket_ECUConnection", String.format("Read %d %d", now2 - now, now - lastTransferTime));
                    lastTransferTime = now2;
                    // Returning here is the only path that avoids the failure notices after the
                    // try.
                    return data;
                }
            } catch (IOException e) {
                Log.e("Socket_ECUConnection", "IOException!", e);
            }
        }

        notifyFailed();
        notifyLost();

        return data;
    }

    @Override
    public final void writeBytes(byte[] data, int[] addrAndLength) {
       // Each write sends and flushes the whole data array; an IOException reports failure and
       // loss the same way readRaw does.
       try {
            long now = System.currentTimeMillis();
            outputStream.write(data);
            outputStream.flush();
            long now2 = System.currentTimeMillis();
            if (lastTransferTime != 0)
                Log.d("Socket_ECUConnection", String.format("Write %d %d", now2 - now, now - lastTransferTime));
            lastTransferTime = now2;
        } catch (IOException e) {
            Log.e("Socket_ECUConnection", "IOException!", e);
            notifyFailed();
            notifyLost();
        }
    }

    @Override
    public final ConnectionAction getActivationRequest(Activity activity) {
        return null;
    }

    @Override
    public final int getFlags() {
        return 0;
    }
}
