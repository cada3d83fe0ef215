/*
 * Callback interface receiving SignalEvent deliveries through onSignal.
 */
package com.elleren.event;

import java.util.EventListener;

public interface SignalListener extends EventListener {
    public abstract void onSignal();
}
