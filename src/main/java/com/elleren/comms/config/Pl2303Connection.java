/*
 * Talks to a USB serial adapter through the driver object a_2, which the constructor builds and
 * which isSupported or connect rebuild whenever disconnect has cleared it. connect fixes the line
 * at 57600 baud, 8 data bits, 1 stop bit, no parity and no flow control. readRaw either drains one
 * buffer after a one-second wait or loops until the requested length is filled, and writeBytes
 * hands data straight to the driver.
 */
package com.elleren.comms.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import b.a.a.a.a.a_2;
import b.a.a.a.a.d;
import b.a.a.a.a.e;
import b.a.a.a.a.f;
import b.a.a.a.a.g;
import b.a.a.a.a.h;

import com.elleren.ElleRenApplication;
import com.elleren.comms.ConnectionAction;
import com.elleren.comms.ConnectionType;
import com.elleren.util.ParseUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * Implementation of {@link CommsTransport} for PL2303 chip USB serial adapters.
 *
 */
@TargetApi(12)
public final class Pl2303Connection extends CommsTransport {

    private a_2 driver;
    /**
     * Holds the result of driver.a() from the last initDriver2 call; isSupported needs it true.
     */
    private boolean driverReady = false;

    public Pl2303Connection() {
        initDriver2();
    }

    private synchronized void initDriver2() {
        Log.d("PL2303", "initDriver()");
        Context context = ElleRenApplication.getAppContext();
        // The same action string is in the filter ConnectionFactory registers UsbEventReceiver
        // with.
        driver = new a_2((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "com.elleren.usb_permissions");
        driverReady = driver.a();
    }

    @Override
    public final ConnectionType getType() {
        return ConnectionType.USB_PROLIFIC;
    }

    @Override
    protected final boolean isSupported() {
        if (driver == null) {
            initDriver2();
        }

        if (driver != null && driverReady) {
            return true;
        }

        return false;

    }

    @Override
    public final synchronized void connect() {
        Log.d("PL2303", "connect()");

        if (driver == null) {
            initDriver2();
        }

        d dataRate = d.B57600;

        // DataBits  7, 8 Stop Bits 1, 2 Parity None, Odd, Even, Mark, Space Flow Control None, RTS/CTS
        e dataBits = e.D8;
        h stopBits = h.S1;
        g parity = g.NONE;
        f controlFlow = f.OFF;


        try {
            driver.a(dataRate, dataBits, stopBits, parity, controlFlow);
        } catch (IOException e) {
            e.printStackTrace();
        }

        notifyConnected();
    }

    @Override
    public final synchronized void disconnect() {

        Log.d("PL2303", "disconnect()");

        if (driver != null) {
            driver.c();
        }

        // Nulling the driver makes the next isSupported or connect call build a fresh one through
        // initDriver2.
        driver = null;

        notifyLost();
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

        // Reads go ahead only while driver is non-null and d() is true; otherwise the caller gets
        // the buffer back unread after notifyLost and notifyFailed.
        if (driver != null && driver.d()) {
            synchronized (this) {

                if (readRequired) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // PASS-THROUGH
                    }
                    Arrays.fill(data, (byte) 0);
                    // len becomes the driver's return value, used only for the log; the whole
                    // buffer is returned.
                    len = driver.a(data);

                    Log.d("PL2303", String.format("Read %d bytes : %s", len, ParseUtils.hexDump(data, len)));
                } else {
                    byte[] buffy = cachedBuffer(4096);
                    int lastRead = 0, iterations = 0, tLen = 0;

                    do {

                        lastRead = driver.a(buffy);
                        // A negative result ends the read with null rather than a partial buffer.
                        if (lastRead < 0) {
                            // FIXME : Handle this better
                            return null;
                        }

                        // The last chunk is clipped to fit: asking for 10 bytes, reads of 6 then 8
                        // give 6 plus 4, ending after 2 iterations.
                        if (lastRead + tLen > len) {
                            lastRead = len - tLen;
                        }

                        System.arraycopy(buffy, 0, data, tLen, lastRead);
                        tLen += lastRead;
                        iterations++;
                    } while (tLen < len);

                    Log.v("PL2303", String.format("Read %d bytes of( %d) in %d iterations", tLen, len, iterations));

                }
            }
        } else {
            Log.d("PL2303", "Attempting to read on a closed connection!");
            Log.d("PL2303", "Communitcation failure, forcing a disconnect");
            notifyLost();
            notifyFailed();
        }

        return data;
    }

    @Override
    protected final void writeBytes(byte[] data, int[] addrAndLength) {
        // With no driver the write is dropped without notice.
        if (driver != null) {
            driver.b(data);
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
