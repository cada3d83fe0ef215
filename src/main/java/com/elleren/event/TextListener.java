/*
 * Callback interface receiving the string carried by a TextEvent.
 */
package com.elleren.event;

import java.util.EventListener;

public interface TextListener extends EventListener {
    public abstract void onText(String msg);
}
