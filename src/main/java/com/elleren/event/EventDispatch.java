/*
 * Runnable posted by EventBus that looks up listeners by the event's runtime class and calls
 * dispatch on each non-null entry, all while holding that list's lock.
 */
package com.elleren.event;

import android.util.Log;

import java.util.List;

final class EventDispatch<L> implements Runnable {

    final EventBus bus;

    private final Event<L> event;

    EventDispatch(final EventBus bus, final Event<L> event) {
        this.bus = bus;
        this.event = event;
    }

    @Override
    public final void run() {

        // Uses the concrete class, so a listener registered under a superclass topic does not
        // receive subclass events.
        final Class topic = event.getClass();
        Log.d("EventBus", topic.getName());

        final List<L> listeners = bus.listenersFor(topic);

        // While the lock is held, register and unregister on this topic wait until the loop
        // finishes.
        synchronized (listeners) {

            for (L listener : listeners) {
                if (listener == null) {
                    Log.d("EventBus", "null listener");
                    continue;
                }
                event.dispatch(listener);
            }
        }
    }
}
