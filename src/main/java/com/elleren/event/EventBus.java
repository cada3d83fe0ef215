/*
 * Process-wide publish/subscribe hub where listeners register per event class. post hands each
 * event to the main looper, and EventDispatch then delivers it to the listeners registered for
 * that event's exact runtime class. Each topic has one listener list, created on first use and
 * shared by register, unregister and dispatch, and all three lock that list.
 */
package com.elleren.event;

import android.os.Handler;
import android.os.Looper;

import com.elleren.util.WeakList;

import java.util.HashMap;
import java.util.List;

public enum EventBus {

    INSTANCE;

    /**
     * Keyed by event class and guarded by its own monitor inside listenersFor.
     */
    private final HashMap<Class, WeakList> listenersByType = new HashMap<Class, WeakList>(10);
    private Handler handler = new Handler(Looper.getMainLooper());

    public final <L> void register(final Class<? extends Event<L>> topic, final L listener) {
        final List<L> listeners = listenersFor(topic);
        synchronized (listeners) {
            // Duplicates are ignored, so a listener registered twice is still called once per
            // event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final <L> void unregister(final Class<? extends Event<L>> topic, final L listener) {
        final List<L> listeners = listenersFor(topic);
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Creates the list on first lookup, so unregistering or dispatching for a topic nobody
     * registered leaves an empty list in the map.
     */
    @SuppressWarnings("unchecked")
    <L> List<L> listenersFor(final Class<? extends Event<L>> topic) {
        synchronized (listenersByType) {
            List<L> listeners = listenersByType.get(topic);
            if (listeners == null) {
                listeners = new WeakList<L>();
                listenersByType.put(topic, (WeakList<L>) listeners);
            }
            return listeners;
        }
    }

    public final <L> void post(Event<L> event) {
        // Returns at once; delivery runs later on the main thread, even when the caller is already
        // on it.
        handler.post(new EventDispatch<L>(this, event));
    }
}
