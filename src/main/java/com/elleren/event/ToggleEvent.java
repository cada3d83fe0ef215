/*
 * Event carrying a boolean captured at construction and passed to ToggleListener.onToggle when
 * dispatched.
 */
package com.elleren.event;

public class ToggleEvent extends Event<ToggleListener> {

    private boolean state;

    public ToggleEvent(Object source, boolean state) {
        super(source);
        this.state = state;
    }

    @Override
    public final void dispatch(ToggleListener listener) {
        listener.onToggle(state);
    }
}
