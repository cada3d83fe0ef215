/*
 * Turns the downloader's three outcomes into the caller's DefinitionCallback. A ready file is
 * loaded into the manager before onComplete, and a missing file becomes onError. A server error
 * queues a ServerProblemDialog whose InstallTask can retry or abort.
 */
package com.elleren.project;

import com.elleren.dialog.DialogQueue;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.project.dialogs.ServerProblemDialog;

final class DefinitionDownloadHandler implements DownloadListener {
	
	final DefinitionManager manager;

	private final DefinitionCallback callback;
	private final ProgressReporter reporter;
	private final String definitionName;

	DefinitionDownloadHandler(final DefinitionManager manager,
			final DefinitionCallback callback, final ProgressReporter reporter, final String definitionName){
		this.manager = manager;
		this.callback = callback;
		this.reporter = reporter;
		this.definitionName = definitionName;
	}
	
	@Override
	public final void onDefinitionReady() {
		// Reloading first lets getDefinition find the new file's signature when the caller reacts
		// to onComplete.
		manager.loadDefinitions();
		callback.onComplete();
	}

	@Override
	public final void onDefinitionUnavailable() {
		callback.onError();
	}

	@Override
	public final void onDefinitionError() {
		DialogQueue.enqueue(new ServerProblemDialog(new InstallTask(this, reporter, definitionName, callback)));
	}
}
