package com.elleren.comms;

import android.util.AndroidRuntimeException;

import com.elleren.ecu.EcuSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains communication with the ECU to obtain realtime data
 */
public class EcuConnection {
    private static final String TAG = EcuConnection.class.getName();

    /**
     * Incremented by ChannelPoller and reset by PollRateCounter, both under lock.
     */
    volatile int pollCount;
    volatile List<EcuSession> definitions;
    Object lock;
    ProgressListener rateListener;
    volatile boolean running;
    private Thread channelThread;
    private Thread rateThread;

    /**
     * Create a new ECU poller
     *
     * @param definitions The list of data channels to be polled
     */
    public EcuConnection(List<EcuSession> definitions) {
        // Copied so later changes to the caller's list do not affect polling.
        this.definitions = new ArrayList<>(definitions);
        lock = new Object();
        running = false;
    }

    public final void setRateListener(ProgressListener listener) {
        rateListener = listener;
    }

    /**
     * Start the polling and rate counting threads.
     */
    public final void start() {
        // definitions becomes null after a callback arrives while stopped, so that instance can
        // never be restarted.
        if (definitions == null) {
            throw new AndroidRuntimeException("This ECUPoller is dead and has given up its ECUDefinitions");
        }

        // Set before the threads start so their loops do not exit at once.
        running = true;
        channelThread = new Thread(new ChannelPoller(this));
        rateThread = new Thread(new PollRateCounter(this, (byte)0));
        channelThread.setDaemon(true);
        rateThread.setDaemon(true);
        channelThread.setName(ChannelPoller.class.getName());
        rateThread.setName(PollRateCounter.class.getName());
        channelThread.start();
        rateThread.start();
    }

    /**
     * Tell the comms thread to stop at its next convenience
     */
    public final void stop() {
        if (running) {
            running = false;
            // Wakes ChannelPoller from its wait so it sees running as false.
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
