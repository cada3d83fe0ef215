/*
 * Each constant overrides only the events it handles; the rest inherit empty methods, so a
 * completion or a dialog choice in the wrong state does nothing. PERFORM_SYNC reads the pages and
 * on completion compares them; a difference queues the mismatch dialog, whose choice either writes
 * the project's tune to the ECU or adopts the ECU's pages and saves them. Every path ends in
 * finish, or in handleError, which returns to IDLE.
 */
package com.elleren.project;

import com.elleren.dialog.DialogQueue;
import com.elleren.diff.DifferenceReport;
import com.elleren.operation.sync.SyncPagesOperation;
import com.elleren.operation.sync.WritePagesOperation;
import com.elleren.project.dialogs.TuneMismatchDialog;

/**
 * States of a ProjectSyncer. A sync reads the ECU's pages into the live buffers, compares them with
 * the project's tune and, when they differ, lets the user pick which side wins.
 */
enum SyncState {
	IDLE,
	PERFORM_SYNC {
		@Override
		void enter(ProjectSyncer syncer) {
			syncer.syncTask.beginTask("Reading tune of " + syncer.name);
			new SyncPagesOperation(syncer, syncer.definition, syncer.syncTask).start();
		}

		@Override
		void handleComplete(ProjectSyncer syncer) {
			if (new DifferenceReport(syncer.definition).getDifferenceFound()) {
				syncer.transitionTo(TUNE_MISMATCH);
			} else {
				finish(syncer);
			}
		}
	},
	TUNE_MISMATCH {
		@Override
		void enter(ProjectSyncer syncer) {
			DialogQueue.enqueue(TuneMismatchDialog.newInstance(syncer));
		}

		@Override
		void updateEcu(ProjectSyncer syncer) {
			syncer.transitionTo(WRITE_ECU);
		}

		/**
		 * The ECU's values become the project's tune, which is saved at once.
		 */
		@Override
		void updateProject(ProjectSyncer syncer) {
			syncer.definition.restorePages();
			syncer.definition.requestFullUpdate();
			syncer.autoSaver.saveMsq();
			finish(syncer);
		}
	},
	WRITE_ECU {
		@Override
		void enter(ProjectSyncer syncer) {
			// Renames the task begun in PERFORM_SYNC rather than beginning another, so one
			// progress runs until finish.
			syncer.syncTask.updateTaskName("Writing tune to " + syncer.name);
			new WritePagesOperation(syncer, syncer.definition, syncer.syncTask).start();
		}

		@Override
		void handleComplete(ProjectSyncer syncer) {
			finish(syncer);
		}
	};

	void enter(ProjectSyncer syncer) {
	}

	void handleComplete(ProjectSyncer syncer) {
	}

	/**
	 * ProjectSyncer closes the progress and tells its callback after this.
	 */
	void handleError(ProjectSyncer syncer) {
		syncer.transitionTo(IDLE);
	}

	void updateEcu(ProjectSyncer syncer) {
	}

	void updateProject(ProjectSyncer syncer) {
	}

	void handleMessage(ProjectSyncer syncer) {
	}

	static void finish(ProjectSyncer syncer) {
		// IDLE is set before the callback runs, so the callback may start another sync.
		syncer.transitionTo(IDLE);
		syncer.syncTask.done();
		syncer.callback.onSuccess();
	}
}
