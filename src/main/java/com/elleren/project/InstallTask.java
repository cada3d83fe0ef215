/*
 * Backs the retry-or-abort choice of the ServerProblemDialog. Retry resets progress to zero and
 * starts a fresh download for the same signature through the manager, building a new downloader
 * and handler chain with the same reporter and callback. Abort reports failure to the callback.
 */
package com.elleren.project;

import com.elleren.notification.progress.ProgressReporter;
import com.elleren.project.dialogs.ServerProblemCallback;

final class InstallTask implements ServerProblemCallback {
	
	final DefinitionDownloadHandler parent;
	private final ProgressReporter reporter;
	private final String definitionName;
	private final DefinitionCallback callback;

	InstallTask(final DefinitionDownloadHandler parent,
			final ProgressReporter reporter, final String definitionName, final DefinitionCallback callback){
		this.parent = parent;
		this.reporter = reporter;
		this.definitionName = definitionName;
		this.callback = callback;
	}
	
	@Override
	public final void retry() {
		reporter.setPercent(0);
		parent.manager.downloadDefinition(definitionName, reporter, callback);
	}

	@Override
	public final void abort() {
		callback.onError();
	}

}
