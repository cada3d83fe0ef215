/*
 * Each message makes the helper's current state run process once. The helper is held weakly, and
 * messages that arrive after it is collected are dropped.
 */
package com.elleren.ms3;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SdCardHandler extends Handler
{
	WeakReference<SdCardHelper> helperRef;
	SdCardHandler(SdCardHelper helper)
	{
		helperRef = new WeakReference<SdCardHelper>(helper);
	}

	@Override
	public final void handleMessage(Message message)
	{
		SdCardHelper helper = helperRef.get();
		if (helper == null)
		{
			return;
		}
		helper.getState().process(helper);
	}
}
