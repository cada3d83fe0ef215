/*
 * Synchronises ECU sessions one at a time: each session's ProjectSyncer is started with this
 * object as its callback, and success or failure alike moves on to the next. One progress monitor
 * covers the run with a child per session, and the listener is told when the iterator runs out, so
 * an empty list completes at once.
 */
package com.elleren.project;

import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;
import com.elleren.notification.ProgressNotifier;
import com.elleren.notification.progress.ProgressReporter;

import java.util.Iterator;
import java.util.List;

public final class DeviceSyncTask implements ProjectCallback {

	private SyncListener listener;
	private ProgressReporter syncTask;
	/**
	 * Shared with the callbacks; a second startSync mid-run replaces it and the listener.
	 */
	Iterator<EcuSession> deviceIterator;

	public final void startSync(List<EcuSession> devices, SyncListener listener) {
		this.listener = listener;
		deviceIterator = devices.iterator();

		DebugLog.getInstance().logDebug("Going to synchronise " + devices.size() + " devices");

		ProgressNotifier progressNotifier = ProgressNotifier.INSTANCE;
		syncTask = progressNotifier.createProgressMonitor();
		syncTask.beginTask("Synchronising tuning data");
		syncNextDevice();
	}

	private void syncNextDevice() {
		if (deviceIterator.hasNext()) {
			EcuSession device = deviceIterator.next();

			ProjectSyncer syncer = device.getProject();
			ProgressReporter subTask = syncTask.createChild();
			DebugLog.getInstance().logDebug("Start memory sync for definition " + device.getEcuName());
			syncer.startSync(this, subTask);
		}
		else {
			syncTask.done();
			listener.onSyncComplete();
		}
	}

	@Override
	public final void onSuccess() {
		syncNextDevice();
	}

	@Override
	public final void onFailure() {
		syncNextDevice();
	}

}
