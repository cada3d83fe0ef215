/*
 * Main-looper handler that passes every message, whatever its contents, to the current SyncState
 * of its ProjectSyncer.
 */
package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SyncStateHandler extends Handler {
	final ProjectSyncer owner;

	SyncStateHandler(ProjectSyncer owner, Looper mainLooper) {
		super(mainLooper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.state.handleMessage(owner);
	}
}
