/*
 * Main-looper handler that calls MsqAutoSaver.saveMsq for every message it receives; MsqAutoSaver
 * sends it delayed messages to time saves.
 */
package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AutoSaveHandler extends Handler {

	final MsqAutoSaver owner;

	AutoSaveHandler(MsqAutoSaver owner, Looper mainLooper) {
		super(mainLooper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.saveMsq();
	}

}
