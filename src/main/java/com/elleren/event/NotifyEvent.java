package com.elleren.event;

public class NotifyEvent extends Event {

    public NotifyEvent(Object source) {
        super(source);
    }

    /**
     * Listeners registered for this topic must implement NotifyListener, or the cast fails.
     */
    @Override
    public final void dispatch(Object listener) {
        ((NotifyListener) listener).onNotify();
    }
}
