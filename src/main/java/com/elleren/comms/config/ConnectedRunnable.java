/*
 * Owns an open Bluetooth socket. run reads the input stream straight into the ring buffer at its
 * write position and wakes a waiting reader once the requested length is available. write sends
 * bytes either in one call or one at a time with per-byte pauses. cancel stops the loop and closes
 * the streams and socket; the blocked read then throws, and because running is already false no
 * loss is reported.
 */
package com.elleren.comms.config;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedRunnable implements Runnable {
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private volatile boolean running = true;
    final BluetoothConnection connection;


    /**
     * Spawn a new connected runnable
     *
     * @param connection The related connection
     * @param socket     The bluetooth socket
     */
    public ConnectedRunnable(BluetoothConnection connection, BluetoothSocket socket) {
        this.connection = connection;
        // If getting a stream fails it stays null and the constructor still returns normally.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        Log.d("Bluetooth_ECUConnection", "create ConnectedThread");
        this.socket = socket;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("Bluetooth_ECUConnection", "temp sockets not created", e);
        }

        this.inputStream = tmpIn;
        this.outputStream = tmpOut;
    }

    /**
     * Stop running
     */
    public final void cancel() {
        // Cleared before closing, so the IOException that closing raises in run is treated as
        // deliberate.
        this.running = false;
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
            }
        }
        try {
            this.socket.close();
        } catch (IOException e) {
            Log.e("Bluetooth_ECUConnection", "close() of connect socket failed", e);
        }
    }

    public final void run() {
        Log.i("Bluetooth_ECUConnection", "BEGIN mConnectedThread");
        while (this.running) {
            try {
                // The read length is the contiguous free space, so it never runs past the array
                // end, and advanceWrite wraps the index. An end-of-stream return of -1 leaves the
                // index unchanged, since advanceWrite only moves for positive lengths.
                this.connection.ringBuffer.advanceWrite(this.inputStream.read(
                        this.connection.ringBuffer.buffer,
                        this.connection.ringBuffer.writeIndex,
                        this.connection.ringBuffer.available()
                ));
                // Wake a waiting reader once the requested amount of data has arrived
                if (connection.requestedLength <= connection.ringBuffer.unreadCount() && connection.requestedLength != -1) {
                    // Notifies under the same monitor readRaw waits on; requests for all data (-1)
                    // never trigger this, so those reads wait out their full second.
                    synchronized (connection.ringBuffer.buffer) {
                        connection.ringBuffer.buffer.notify();
                    }
                }
            } catch (IOException e) {
                // Only an unexpected failure reports the link as lost.
                if (running) {
                    connection.notifyLost();
                }
                return;
            }
        }
    }

    public final void write(byte[] buffer, int[] delays) {
        // Without delays the whole buffer goes in one write, skipped once cancelled.
        if (delays == null) {
            if (this.running) {
                try {
                    this.outputStream.write(buffer);
                } catch (IOException e) {
                    Log.e("Bluetooth_ECUConnection", "Exception during write", e);
                }
            }
            return;
        }

        long throttle = 0;
        try {
            for (int i = 0; i < buffer.length; i++) {
                if (i > 0) {
                    try {
                        Thread.sleep(throttle);
                    } catch (InterruptedException e) {
                    }
                }
                this.outputStream.write(buffer[i]);
                // Each byte is followed by its own pause: bytes {a,b,c} with delays {5,10} send a,
                // sleep 5 ms, send b, sleep 10 ms, then send c with no pause.
                if (delays != null && delays.length > i) {
                    try {
                        Thread.sleep(delays[i]);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Bluetooth_ECUConnection", "Exception during write", e);
        }
    }
}
