/*
 * Finishes a server lookup started by ProjectManager.onText for a signature with no local
 * definition. On completion it closes the progress task and looks the definition up locally again;
 * only if it is now present does it record the path, schedule the project-initialised event and
 * set NO_ERROR, otherwise matchResult is left unchanged. On error it sets UNKNOWN_SIG, queues a
 * dialog and posts a SignalEvent.
 */
package com.elleren.project;

import com.elleren.dialog.DialogQueue;
import com.elleren.event.EventBus;
import com.elleren.event.SignalEvent;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.project.dialogs.UnavailableDefinitionDialog;

final class SignatureDefinitionCallback implements DefinitionCallback {
	final ProjectManager projectManager;
	private final ProgressReporter progressTask;
	private final String signature;

	SignatureDefinitionCallback(ProjectManager projectManager, ProgressReporter progressTask, String signature) {
		this.projectManager = projectManager;
		this.progressTask = progressTask;
		this.signature = signature;
	}

	@Override
	public final void onComplete() {
		progressTask.done();
		// localCopy is now available
		String localCopy = projectManager.definitionLookup.getDefinition(signature);
		if (localCopy != null) {
			projectManager.definitionPath = localCopy;
			projectManager.currentProject.scheduleProjectInitialisedEvent();
			projectManager.matchResult = SignatureMatchResult.NO_ERROR;
		}
	}

	@Override
	public final void onError() {
		progressTask.done();

		projectManager.matchResult = SignatureMatchResult.UNKNOWN_SIG;

		DialogQueue.enqueue(new UnavailableDefinitionDialog());
		EventBus.INSTANCE.post(new SignalEvent(this));
	}
}
