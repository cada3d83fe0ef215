/*
 * Drives a serial device opened through the d2xxManager field, with isSupported, connect, readRaw
 * and writeBytes sharing the device and deviceCount fields. isSupported builds the manager when
 * needed and records the current device count. connect opens the last counted device and sets its
 * baud rate from preferences, and reads and writes then go through device until disconnect sets it
 * back to null. When device is null, readRaw and writeBytes call notifyLost instead of touching
 * it.
 */
package com.elleren.comms.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.a.a.b_2;
import com.a.a.e;
import com.a.a.g;
import com.a.a.h;
import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.comms.ConnectionAction;
import com.elleren.comms.ConnectionType;
import com.elleren.util.ParseUtils;

import java.util.Arrays;

final class FtdiConnection extends CommsTransport {

    private b_2 d2xxManager;
    // Actual connection to an FTDI serial device
    // This may be null of no device is currently attached
    private h device = null;
    /**
     * Count reported by the manager on the last isSupported call; connect opens index deviceCount
     * - 1, so a count of 3 opens index 2.
     */
    private int deviceCount;

    public FtdiConnection() {
    }

    @Override
    public final ConnectionType getType() {
        return ConnectionType.USB_FTDI;
    }

    /**
     * device is cleared whether d() returns or throws a RuntimeException, and notifyLost runs in
     * every case, even when no device was open.
     */
    @Override
    public final synchronized void disconnect() {
        try {
            if (device != null) {
                Log.i("FTDI", "Disconnect");

                device.d();
                device = null;
            }
        } catch (RuntimeException ex) {
            Log.e("FTDI", "Something went wrong disconnecting", ex);
            device = null;
        }

        notifyLost();
    }

    @Override
    protected final synchronized boolean isSupported() {
        Context context = ElleRenApplication.getAppContext();

        // The manager is built once; if b_2.a throws e it stays null and the next call tries
        // again.
        if (d2xxManager == null) {
            try {
                Log.i("FTDI", "Attempting to get D2xxManager instance");
                d2xxManager = b_2.a(context);
            } catch (e ex) {
                ex.printStackTrace();
            }
        }

        if (d2xxManager != null) {
            Log.i("FTDI", "Got D2xxManager instance");
            // deviceCount is re-read on every call, not only when the manager is first built.
            deviceCount = d2xxManager.b(context);
            Log.i("FTDI", String.format("D2xxManager reports %d available devices.", deviceCount));
            if (deviceCount > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void connect() {
        if (isAvailable()) {
            g dev;
            String baudRateStr;
            Context context = ElleRenApplication.getAppContext();

            Log.i("FTDI", "Attempting to open device");
            device = d2xxManager.a(context, deviceCount - 1);
            if (device != null) {
                dev = device.e();
                Log.d("FTDI", String.format("Connected to %s %s", dev.f, dev.e));

                // Initialise the baud rate and other serial parameters

                baudRateStr = AppPreferences.getStringByResId(R.string.prefkey_usb_baud_rate);
                // 57600 stays when the preference is null, blank or fails to parse; a value such
                // as "115200" replaces it.
                int baudRate = 57600;
                Log.i("FTDI", "About to set Baud rate");
                try {
                    if (baudRateStr != null && !"".equals(baudRateStr.trim())) {
                        baudRate = Integer.parseInt(baudRateStr);
                    }
                } catch (Exception ex) {
                    Log.e("FTDI", "Couldn't make sense of baud rate preference :" + baudRateStr);
                }
                Log.i("FTDI", "About to set Baud rate to " + baudRate);

                device.a(baudRate);
                Log.i("FTDI", "Attempting to set 8,N,1");
                device.g();
                Log.i("FTDI", "Done.  Sending CONNECTED message");

                notifyConnected();
            } else {
                Log.e("FTDI", "Could not open device!");
            }
        }
    }

    @Override
    protected final byte[] readRaw(int length) {
        boolean readRequired;
        int len = requestedLength;
        // A positive requestedLength asks for exactly that many bytes; zero or less means read
        // whatever is queued, up to 4096.
        if (len > 0) {
            readRequired = false;
        } else {
            len = 4096;
            readRequired = true;
        }

        byte[] data = cachedBuffer(len);

        // The local copy keeps this read on one reference even if disconnect sets device to null
        // meanwhile.
        h currentDevice = device;
        if (currentDevice != null) {
            // notifyLost is called when c() is false, but the read below still goes ahead on the
            // same reference.
            if (!currentDevice.c()) {
                notifyLost();
            }

            if (readRequired) {
                // As on the other transports, a read of all data waits a second for it to arrive.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            int queueLen = currentDevice.f();

            synchronized (this) {

                if (readRequired) {
                    int readLen;

                    // Only read what is queued, at most one default buffer.
                    Arrays.fill(data, (byte) 0);
                    // A queue of 5000 bytes reads 4096 now and leaves the rest; an empty queue
                    // reads nothing and returns the zero-filled buffer.
                    if (queueLen > 4096) {
                        readLen = 4096;
                    } else {
                        readLen = queueLen;
                    }

                    if (readLen > 0) {
                        readLen = currentDevice.a(data, readLen);
                        Log.d("FTDI", String.format("Read %d bytes : %s", readLen, ParseUtils.hexDump(data, readLen)));
                    } else {
                        Log.d("FTDI", "Nothing to read!");
                    }
                } else {
                    // The count returned by a is not checked; the buffer is returned as filled.
                    currentDevice.a(data, len);
                }
            }
        } else {
            notifyLost();
        }

        return data;
    }

    @Override
    protected final void writeBytes(byte[] data, int[] addrAndLength) {
        // The whole data array is written, and only while device is non-null and c() is true;
        // otherwise notifyLost is called.
        if (device != null && device.c()) {
            device.b(data, data.length);
        } else {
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
