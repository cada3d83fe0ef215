/*
 * Receives the poll rate, in polls per second, from PollRateCounter.
 */
package com.elleren.comms;

public interface ProgressListener {
    public void onRate(float rate);
}
