/*
 * Applies requests sent through CommService.getHandler to a weakly held service: 2 republishes the
 * state, 3 starts CONNECTING only from DISCONNECTED, and 4 starts DISCONNECTING only while
 * connecting or stable. For example, a disconnect during RECONNECT_ATTEMPT is ignored, and other
 * codes do nothing.
 */
package com.elleren.comms.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class StateMessageHandler extends Handler
{
	private final WeakReference<CommService> serviceRef;
	
	StateMessageHandler(CommService s)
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
       switch(msg.what)
        {
        case 2:
           service.refreshState();
           break;
        case 3:
           if(service.state == ConnectionState.DISCONNECTED)
           {
        	   service.setState(ConnectionState.CONNECTING);
           }
           break;
        case 4:
           if(service.isConnecting() || service.isStable())
           {
        	   service.setState(ConnectionState.DISCONNECTING);
           }
           break;
        }
    }
}
