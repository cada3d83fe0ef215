/*
 * Callback interface receiving the boolean state carried by a ToggleEvent.
 */
package com.elleren.event;

import java.util.EventListener;

public interface ToggleListener extends EventListener {
    public abstract void onToggle(boolean b);
}
