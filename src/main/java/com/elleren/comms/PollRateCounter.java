/*
 * Every 3 seconds turns the poll count gathered by ChannelPoller into a rate and reports it to the
 * rate listener.
 */
package com.elleren.comms;

/**
 * Periodically report on how fast we're collecting data
 */
class PollRateCounter implements Runnable {
    final EcuConnection poller;
    private long lastTime;
    private float rate;

    private PollRateCounter(EcuConnection connection) {
        poller = connection;
    }

    PollRateCounter(EcuConnection connection, byte unused) {
        this(connection);
    }

    public void run() {
        while (poller.running) {
            synchronized (poller.lock) {
                // Polls per second: 6 polls over 3000 ms gives 2.0. On the first pass lastTime is
                // 0, so the rate comes out near zero.
                rate = (float)(poller.pollCount * 1000) / (System.currentTimeMillis() - lastTime);
                poller.pollCount = 0;
            }
            lastTime = System.currentTimeMillis();
            if (poller.rateListener != null) {
                poller.rateListener.onRate(rate);
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {}
        }
    }
}
