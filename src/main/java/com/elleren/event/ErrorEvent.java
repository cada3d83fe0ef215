/*
 * Event carrying a MessageException, but dispatch calls onError with no arguments, so listeners
 * receive no message text.
 */
package com.elleren.event;

import com.elleren.error.MessageException;

public class ErrorEvent extends Event<ErrorListener> {
    private MessageException error;

    public ErrorEvent(Object source, MessageException msg) {
        super(source);
        this.error = msg;
    }

    @Override
    public final void dispatch(ErrorListener listener) {
        listener.onError();
    }
}
