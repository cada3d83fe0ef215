/*
 * Drives one ECU session's sync through SyncState objects: transitionTo stores the state before
 * calling its enter, and each SyncListener and TuneMismatchCallback call is delegated to whichever
 * state is current. startSync must run before a failure is reported, since onError uses the stored
 * progress reporter and callback to finish the task and report failure. Each syncer also owns an
 * MsqAutoSaver for its name, fed by onConstantChanged.
 */
package com.elleren.project;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elleren.ecu.EcuSession;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.operation.sync.SyncListener;
import com.elleren.project.dialogs.TuneMismatchCallback;

public class ProjectSyncer implements SyncListener, TuneMismatchCallback  {

	static final String TAG = ProjectSyncer.class.getName();
	EcuSession definition;
	String name;
	MsqAutoSaver autoSaver;
	Handler stateHandler = new SyncStateHandler(this, Looper.getMainLooper());

	SyncState state;
	ProgressReporter syncTask;
	ProjectCallback callback;
	
	public ProjectSyncer(EcuSession definition, String name) {
		this.definition = definition;
		this.name = name;
		autoSaver = new MsqAutoSaver(name);

		transitionTo(SyncState.IDLE);
	}

	public final void startSync(ProjectCallback callback, ProgressReporter syncTask) {
		this.callback = callback;
		this.syncTask = syncTask;
		transitionTo(SyncState.PERFORM_SYNC); 
	}

	public final void onConstantChanged() {
		autoSaver.onConstantChanged();
	}

	final void transitionTo(SyncState state) {
		Log.d(TAG, "toState(): " + state.name());
		// Assigned before enter so that anything enter triggers already sees the new state.
		this.state = state;
		state.enter(this);
	}

	@Override
	public final void onComplete() {
		Log.d(TAG, "onOperationSuccess -> " + state.name());
		state.handleComplete(this);
	}

	@Override
	public final void onError() {
		Log.d(TAG, "onOperationFail -> " + state.name());
		state.handleError(this);
		syncTask.done();
		callback.onFailure();
	}

	@Override
	public final void updateEcu() {

		state.updateEcu(this);
	}

	@Override
	public final void updateProject() {

		state.updateProject(this);
	}

}
