/*
 * Pairs an Intent with a request code, as returned by getActivationRequest for the calling
 * activity to launch.
 */
package com.elleren.comms;

import android.content.Intent;

public final class ConnectionAction {
    private int requestCode;
    private Intent intent;

    public ConnectionAction(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public final Intent getIntent() {
        return intent;
    }
}
