/*
 * Drives a repeating refresh: each message re-evaluates the form's enablers, then clears the
 * handler's pending messages and schedules the next one a second later, so exactly one stays
 * queued after each run.
 */
package com.elleren.tuningui.curve;

import android.os.Handler;
import android.os.Message;

final class RefreshCallback implements Handler.Callback {
    final TuningFormFragment owner;

    RefreshCallback(TuningFormFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        owner.dialog.evaluateEnablers();
        owner.handler.removeCallbacksAndMessages(null);
        owner.handler.sendEmptyMessageDelayed(0, 1000L);
        return true;
    }
}
