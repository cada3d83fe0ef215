/*
 * Passes every message, whatever its code, to the current state's tick along with the weakly held
 * service, and drops the message once the service is gone.
 */
package com.elleren.comms.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class TickHandler extends Handler
{
	private final WeakReference<CommService> serviceRef;

    TickHandler(CommService s)
	{
		serviceRef = new WeakReference<CommService>(s);
	}

  @Override
  public final void handleMessage(Message msg)
  {
     CommService service = serviceRef.get();
     if (service == null)
     {
        return;
     }
     service.state.tick(service);
  }
}
