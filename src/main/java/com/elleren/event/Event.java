/*
 * Base event that knows how to deliver itself to one listener of type L.
 */
package com.elleren.event;

import java.util.EventObject;

public abstract class Event<L> extends EventObject {

    public Event(Object source) {
        super(source);
    }

    public abstract void dispatch(final L listener);
}
