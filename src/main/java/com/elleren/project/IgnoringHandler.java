/*
 * Main-looper handler that drops every message; MsqAutoSaver posts toasts through it and hands it
 * to the save service for replies.
 */
package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class IgnoringHandler extends Handler {

	final MsqAutoSaver owner;

	IgnoringHandler(MsqAutoSaver owner, Looper mainLooper) {
		super(mainLooper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		// ignore
	}

}
