/*
 * Callback interface for ErrorEvent deliveries; onError takes no arguments.
 */
package com.elleren.event;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
    public abstract void onError();
}
