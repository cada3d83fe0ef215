/*
 * Toggles and errors are handed straight to the service's current state. A signal closes any open
 * transport first and then sets DISCONNECTED, which re-runs that state's entry even when it is
 * already current. CommService calls unregister from onDestroy.
 */
package com.elleren.comms.service;

import com.elleren.event.ErrorEvent;
import com.elleren.event.ErrorListener;
import com.elleren.event.EventBus;
import com.elleren.event.SignalEvent;
import com.elleren.event.SignalListener;
import com.elleren.event.ToggleEvent;
import com.elleren.event.ToggleListener;

/**
 * Passes event bus events to the current connection state. It registers for toggle, error and
 * signal events in its constructor, until unregister.
 */
final class ServiceEventListener implements SignalListener, ToggleListener, ErrorListener
{
	final CommService service;

	ServiceEventListener(CommService service)
	{
		this.service = service;
		EventBus.INSTANCE.register(ToggleEvent.class, this);
		EventBus.INSTANCE.register(ErrorEvent.class, this);
		EventBus.INSTANCE.register(SignalEvent.class, this);
	}

	final void unregister()
	{
		EventBus.INSTANCE.unregister(ToggleEvent.class, this);
		EventBus.INSTANCE.unregister(ErrorEvent.class, this);
		EventBus.INSTANCE.unregister(SignalEvent.class, this);
	}

	@Override
	public final void onToggle(boolean on)
	{
		service.state.toggle(on);
	}

	@Override
	public final void onError()
	{
		service.state.handleError();
	}

	@Override
	public final void onSignal()
	{
		if(service.connection != null)
		{
			service.connection.close();
		}
		service.setState(ConnectionState.DISCONNECTED);
	}
}
