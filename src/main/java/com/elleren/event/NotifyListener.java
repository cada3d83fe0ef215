/*
 * Callback interface receiving NotifyEvent deliveries through onNotify.
 */
package com.elleren.event;

import java.util.EventListener;

public interface NotifyListener extends EventListener {
    public abstract void onNotify();
}
