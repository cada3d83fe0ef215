/*
 * Bluetooth serial transport. connect looks up the device at the MAC address read from preferences
 * and starts a ConnectRunnable; on success that hands the socket to startConnected, whose
 * ConnectedRunnable fills the shared ring buffer. Reads wait on the buffer array's monitor for up
 * to a second until enough bytes arrive, and writes go straight to the connected runnable.
 * isAvailable must succeed before connect does anything, since isSupported is what sets
 * macAddress.
 */
package com.elleren.comms.config;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.activity.DeviceListActivity;
import com.elleren.comms.ConnectionAction;
import com.elleren.comms.ConnectionType;
import com.elleren.comms.RingBuffer;

import java.util.UUID;

final class BluetoothConnection extends CommsTransport {
    /**
     * Well known SPP UUID
     */
    final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Shared with both runnables; its buffer array also serves as the monitor for the reader and
     * writer handoff.
     */
    RingBuffer ringBuffer = new RingBuffer();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private String macAddress;
    private BluetoothDevice device;
    private Thread connectThread;
    private ConnectRunnable connectRunnable;
    private Thread connectedThread;
    private ConnectedRunnable connectedRunnable;

    public BluetoothConnection() {
        if (adapter == null || adapter.isEnabled()) {
        }
    }

    /**
     * Besides testing, caches the stored MAC address for connect.
     */
    protected final boolean isSupported() {
        boolean result;
        if (adapter.isEnabled()) {
            final String address = AppPreferences.getStringByResId(R.string.prefkey_ecu_bt_mac);
            if (address != null) {
                this.macAddress = address;
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public final void connect() {
        if (!isAvailable()) {
            return;
        }
        this.device = adapter.getRemoteDevice(macAddress);
        this.connectRunnable = new ConnectRunnable(this, this.device);
        this.connectThread = new Thread(this.connectRunnable);
        this.connectThread.setName("ConnectRunnable");
        this.connectThread.start();
    }

    /**
     * Synchronized with the block in disconnect, so a cancel sees the connected runnable either
     * fully set up or not at all.
     */
    synchronized void startConnected(BluetoothSocket socket) {
        this.connectRunnable = null;
        this.connectThread = null;
        this.connectedRunnable = new ConnectedRunnable(this, socket);
        this.connectedThread = new Thread(this.connectedRunnable);
        this.connectedThread.setName("ConnectedRunnable");
        this.connectedThread.start();
    }

    public final void disconnect() {
        // Cancelling a pending connect only sets a flag; ConnectRunnable checks it after the
        // socket opens and closes the socket itself.
        if (this.connectThread != null && this.connectRunnable != null) {
            this.connectRunnable.cancel();
        }
        synchronized (this) {
            if (this.connectedThread != null) {
                this.connectedRunnable.cancel();
            }
        }
        // Sent whatever state the link was in, even if it never connected.
        notifyDisconnected();
    }

    protected final void writeBytes(byte[] b, int[] timings) {
        // Writes before the link is established are silently dropped.
        if (this.connectedRunnable != null) {
            this.connectedRunnable.write(b, timings);
        }
    }

    public final byte[] readRaw(int length) {
        synchronized (this.ringBuffer.buffer) {
            // Waits when too few bytes are unread or when all data is requested, until
            // ConnectedRunnable notifies or 1000 ms pass; read then caps at what is there, so
            // asking for 10 with 4 unread after the timeout returns 4 bytes.
            if (length > this.ringBuffer.unreadCount() || length == -1) {
                try {
                    this.ringBuffer.buffer.wait(1000);
                } catch (InterruptedException e) {
                }
            }
            // A length of -1 returns every unread byte.
            return (length == -1) ? this.ringBuffer.readAll() : this.ringBuffer.read(length);
        }
    }

    public final ConnectionType getType() {
        return ConnectionType.BLUETOOTH;
    }

    public final ConnectionAction getActivationRequest(Activity activity) {
        ConnectionAction action = null;
        // Request code 1 asks to enable the adapter; code 0 opens the device picker when no MAC
        // address is stored.
        if (!this.adapter.isEnabled()) {
            Intent enableBTIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            action = new ConnectionAction(enableBTIntent, 1);
        } else if (AppPreferences.getStringByResId(R.string.prefkey_ecu_bt_mac) == null) {
            Intent intent = new Intent(activity, DeviceListActivity.class);
            action = new ConnectionAction(intent, 0);
        }
        return action;
    }

    public final int getFlags() {
        return 0;
    }
}
