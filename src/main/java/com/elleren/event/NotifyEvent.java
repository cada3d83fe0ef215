/*
 * Payload-free event that calls onNotify on the listener when dispatched.
 */
package com.elleren.event;

public class NotifyEvent extends Event<NotifyListener> {

    public NotifyEvent(Object source) {
        super(source);
    }

    @Override
    public final void dispatch(NotifyListener listener) {
        listener.onNotify();
    }
}
