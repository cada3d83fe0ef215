/*
 * Turns numbered messages into actions on a CommService that it holds only weakly, so queued
 * messages never keep the service alive: 1 and 4 set the state's responding flag on and off, 2
 * forces DISCONNECTED and 3 lets the state handle a timeout, and both 2 and 3 then stop the ECU
 * connection.
 */
package com.elleren.comms.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CommMessageHandler extends Handler
{
	private final WeakReference<CommService> serviceRef;
	
	CommMessageHandler(CommService s)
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
        case 1:
           service.state.setResponding(true);
           break;
        case 2:
           service.setState(ConnectionState.DISCONNECTED);
           service.stopConnection();
           break;
        case 3:
           service.state.handleTimeout();
           service.stopConnection();
           break;
        case 4:
           service.state.setResponding(false);
           break;
        }
    }
}
