/*
 * Binder handed out by CommService.onBind; it gives in-process clients the service instance it
 * wraps.
 */
package com.elleren.comms.service;

import android.os.Binder;

public final class LocalBinder extends Binder
{
	final CommService service;
	
	public LocalBinder(CommService service)
	{
		this.service = service;
	}
	
	public final CommService getService() 
	{
		return service;
	}
}
