/*
 * Drives a continuous poll over the connection's session list on its own looper-prepared thread.
 * Each pass builds a realtime data command for the current session, posts it to the application's
 * message handler, then waits on poller.lock until onSuccess or onFailure moves to the next
 * session. The callbacks bump both advances and the shared pollCount, which PollRateCounter reads
 * and resets under the same lock. EcuConnection.stop clears running and notifies the lock, ending
 * the wait and the loop.
 */
package com.elleren.comms;

import android.os.Looper;

import com.elleren.ElleRenApplication;
import com.elleren.command.Command;
import com.elleren.command.CommandListener;
import com.elleren.command.RealtimeDataCommand;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;

/**
 * Repeatedly poll the ECU for values
 */
class ChannelPoller implements CommandListener, Runnable {
    final EcuConnection poller;
    private int index;
    private EcuSession current;
    /**
     * Passes completed, guarded by poller.lock. Unlike pollCount, which PollRateCounter resets,
     * it only grows, so a wait cannot miss the advance it waits for.
     */
    private long advances;

    public ChannelPoller(EcuConnection connection) {
        poller = connection;
        index = 0;
        // Starts at the first session, so the list must not be empty or get(0) throws.
        current = poller.definitions.get(index);
    }

    public void run() {
        Looper.prepare();
        DebugLog.getInstance().logDebug("Channel polling START");

        while (poller.running) {
            // Built for the current session on every pass.
            Command next = new RealtimeDataCommand(this, current);
            next.start();
            long seen;
            synchronized (poller.lock) {
                // Snapshot taken before posting, so a callback that completes before the wait
                // below still leaves advances different from seen.
                seen = advances;
            }
            ElleRenApplication.postMessage(next);

            // Sleep until we're told to go again
            synchronized (poller.lock) {
                try {
                    // Looping on the counter absorbs spurious wakeups and exits as soon as stop
                    // clears running.
                    while (poller.running && advances == seen) {
                        poller.lock.wait();
                    }
                } catch (Exception ignored) {
                }
            }

            // A positive status is slept as milliseconds between passes; for example 250 pauses
            // 250 ms before the next command.
            if (current.getStatus() > 0) {
                try {
                    Thread.sleep(current.getStatus());
                } catch (Exception ignored) {
                }
            }
        }
        current = null;

        DebugLog.getInstance().logDebug("Channel polling STOP");
    }

    public final void onSuccess() {
        if (poller.running) {
            advance();
        } else {
            // A callback arriving after stop drops the list, so a later EcuConnection.start throws
            // rather than polling again.
            poller.definitions = null;
        }
    }

    public final void onFailure() {
        if (poller.running) {
            advance();
        } else {
            poller.definitions = null;
        }
    }

    private void advance() {
        final int next = index + 1;

        // Wraps to the start: with 3 sessions, index 2 gives next 3, which becomes 0.
        final int nextIndex = (next >= poller.definitions.size()) ? 0 : next;
        current = poller.definitions.get(nextIndex);

        index++;
        if (index >= poller.definitions.size()) {
            index = 0;
        }

        // Incremented under the lock so PollRateCounter's read-and-reset cannot lose a count.
        synchronized (poller.lock) {
            poller.pollCount++;
            advances++;
            poller.lock.notify();
        }
    }
}
