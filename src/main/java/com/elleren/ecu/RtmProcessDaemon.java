/*
 * Daemon thread that waits on the session's lock. Each time it is woken, it marks a write in
 * progress, applies pendingBuffer through applyIncomingData, runs every registered DataCallback,
 * then clears the flag and notifies one waiter. All of this happens while it holds the lock.
 * requestStop clears the loop flag and interrupts the thread; the exception is caught and printed,
 * and the loop then ends.
 */
package com.elleren.ecu;

import java.util.Iterator;

final class RtmProcessDaemon extends Thread {
    final EcuSession session;
    private boolean running = true;

    RtmProcessDaemon(EcuSession session) {
        this.session = session;
        setName("RtmProcessDaemonThread");
        setDaemon(true);
    }

    public final void requestStop() {
        running = false;
        interrupt();
    }

    @Override
    public final void run() {
        while (running) {
            synchronized (session.lock) {
                try {
                    session.lock.wait();
                    session.writeInProgress = true;
                    session.applyIncomingData(session.pendingBuffer);
                    for (Iterator iterator = session.runnables.iterator();
                            iterator.hasNext();
                            ) {
                        DataCallback callback = (DataCallback) iterator.next();
                        callback.onDataReceived();
                    }
                    session.writeInProgress = false;
                    session.lock.notify();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
