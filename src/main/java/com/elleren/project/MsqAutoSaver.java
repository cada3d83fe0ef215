/*
 * Debounces tune saves: each onConstantChanged marks the data dirty and restarts a 20-second
 * main-looper timer, and the timer, or a NotifyEvent while dirty, runs saveMsq. Saving cancels any
 * pending timer, shows a toast and starts MsqSaveIntentService with the name and "<name>.msq",
 * then clears the dirty flag so a notify-triggered save is not repeated.
 */
package com.elleren.project;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.event.EventBus;
import com.elleren.event.NotifyEvent;
import com.elleren.event.NotifyListener;
import com.elleren.log.DebugLog;
import com.elleren.msq.MsqSaveIntentService;

public class MsqAutoSaver implements NotifyListener  {
	private static final String TAG = MsqAutoSaver.class.getName();
	static int saveCount = 0;
	private boolean dirty = false;

	private Handler autoSaveHandler = new AutoSaveHandler(this, Looper.getMainLooper());

	private Handler resultHandler = new IgnoringHandler(this, Looper.getMainLooper());

	private String msqName;

	public MsqAutoSaver(String msqName) {
		this.msqName = msqName;
		EventBus.INSTANCE.register(NotifyEvent.class, this);
	}


	public final void onConstantChanged() {

		Log.d(TAG, "event constant changed");
		dirty = true;

		// save 20 seconds after the last change
		autoSaveHandler.removeCallbacksAndMessages(null);
		// Clearing pending messages first means only the last change in a burst counts: changes at
		// 0 s and 15 s save once, at 35 s.
		autoSaveHandler.sendEmptyMessageDelayed(0, 20000);

	}

	@Override
	public final void onNotify() {
		Log.d(TAG, "event onApplicationExit");
		if (dirty) {
			saveMsq();
		}
	}

		final void saveMsq() {
			autoSaveHandler.removeCallbacksAndMessages(null);
			DebugLog.getInstance().logDebug("%%%%%%%%%%%%%%% Performing auto-save of msq: " + msqName + " count " + saveCount);
			resultHandler.post(new AutoSaveToast(this));

			Intent intent = new Intent(ElleRenApplication.getAppContext(), MsqSaveIntentService.class);
			intent.putExtra("INTENT_EXTRA_DEFINITION_INDEX", msqName);
			intent.putExtra("INTENT_EXTRA_FILENAME", msqName + ".msq");
			intent.putExtra("messenger", new Messenger(resultHandler));
			ElleRenApplication.getAppContext().startService(intent);

			dirty = false;
}

}
