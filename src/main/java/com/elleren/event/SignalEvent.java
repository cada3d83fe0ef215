/*
 * Payload-free event that calls onSignal on the listener when dispatched.
 */
package com.elleren.event;

public class SignalEvent extends Event<SignalListener> {

	public SignalEvent(Object source) {
		super(source);
	}

	@Override
	public final void dispatch(SignalListener listener) {
		listener.onSignal();
	}
}
