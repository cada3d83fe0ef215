package com.elleren.comms.config;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Performs one connect attempt off the caller's thread and reports the outcome to the connection.
 */
final class ConnectRunnable implements Runnable {
    private final BluetoothDevice device;
    final BluetoothConnection connection;
    private BluetoothSocket socket;
    /**
     * Set from another thread by cancel. It is checked only after openSocket returns.
     */
    private boolean cancelled;

    /**
     * Create a new ConnectRunnable
     *
     * @param connection The owning connection
     * @param device     The remote device to which to connect
     */
    public ConnectRunnable(BluetoothConnection connection, BluetoothDevice device) {
        this.connection = connection;
        this.cancelled = false;
        this.device = device;
    }

    /**
     * Make a connection to the bluetooth device
     */
    public final void run() {
        Log.i("ConnectRunnable", "BEGIN ConnectRunnable");
        // Ongoing discovery slows connection attempts, so it is stopped first.
        this.connection.adapter.cancelDiscovery();

        this.socket = openSocket();

        // Failure is reported only when both socket methods fail. Cancelling cannot suppress this
        // report.
        if (socket == null) {
            connection.notifyFailed();
        } else if (cancelled) {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    Log.e("Bluetooth_ECUConnection", "close() of connect socket failed", e);
                }
            }
            // A cancelled attempt closes its socket and sends no notification.
            return;
        } else {
            synchronized (connection.ringBuffer.buffer) {
                // Reset under the buffer's monitor so a reader in readRaw does not see
                // half-updated indices.
                connection.ringBuffer.reset();
            }

            // Reported before the reader thread starts, so an immediate read may wait for data.
            connection.notifyConnected();
            this.connection.startConnected(this.socket);
        }
    }

    /**
     * Open a bluetooth socket
     *
     * @return A connected bluetooth socket, or null if no connection is possible
     */
    private BluetoothSocket openSocket() {
        BluetoothSocket socket;

        try {
            // Tries RFCOMM channel 1 first, then falls back to the SPP UUID lookup.
            socket = openReflectionSocket();
        } catch (Exception e) {
            try {
                socket = openStandardSocket();
            } catch (Exception ee) {
                socket = null;
            }
        }
        return socket;
    }

    /**
     * Attempt to open a socket on RFCOMM channel 1 using reflection
     *
     * @return The bluetooth socket
     * @throws IOException               If the connection failed
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private BluetoothSocket openReflectionSocket() throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        BluetoothSocket socket;
        try {
            // createRfcommSocket(int) is looked up by name. Any failure, including a missing
            // method, falls through to the standard API.
            socket = (BluetoothSocket)this.device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(this.device, new Object[]{1});
            socket.connect();
        } catch (Exception e) {
            Log.e("ConnectRunnable", "Reflection socket create or connect exception.", e);
            throw e;
        }
        return socket;
    }

    /**
     * Attempt to open a socket using standard API calls
     *
     * @return the bluetooth socket
     * @throws IOException If the socket connection failed
     */
    private BluetoothSocket openStandardSocket() throws IOException {
        BluetoothSocket socket;
        try {
            // Resolves the channel through the service record for the SPP UUID.
            socket = this.device.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
            socket.connect();
        } catch (Exception e) {
            Log.e("ConnectRunnable", "Standard API socket create or connect exception.", e);
            throw e;
        }
        return socket;
    }

    /**
     * Stop any pending connection attempt
     */
    public final void cancel() {
        // Only sets a flag. A blocking connect is not interrupted.
        this.cancelled = true;
    }
}
