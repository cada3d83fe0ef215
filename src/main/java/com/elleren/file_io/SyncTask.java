/*
 * Connects DropBox.INSTANCE to the linked account and runs one full sync on an executor thread.
 * The whole run holds mCommsLock so it cannot overlap disconnect, and mSyncStarted lets only the
 * first task proceed. The state moves UNAVAILABLE, ASSOCIATED, CONNECTED, READY, and every failure
 * branch, including an unexpected exception, ends in UNAVAILABLE. After the sync, threads waiting
 * on mSyncLock are woken and the incoming .ini folder is swept.
 */
package com.elleren.file_io;

import android.content.Context;
import android.util.Log;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxException.Unauthorized;
import com.dropbox.sync.android.DbxFileSystem;
import com.elleren.ElleRenApplication;

final class SyncTask implements Runnable {
	private static final String LOGTAG = "DropboxFileSystem";

	final DropBox dropBox;
	
	SyncTask(final DropBox dropBox) {
		this.dropBox = dropBox;
	}

	@Override
	public final void run() {
		Log.d(LOGTAG, "Starting sync");
		synchronized (dropBox.mCommsLock) {
			// The flag is checked and set under the lock, so two queued tasks cannot both connect.
			if (!DropBox.mSyncStarted) {
				DropBox.mSyncStarted = true;
				try {
					// Initialise
					if (dropBox.mDbxAcctMgr == null) {
						Context context = ElleRenApplication.getAppContext();
						// The account manager is created once and reused by later tasks until
						// disconnect clears it.
						dropBox.mDbxAcctMgr = DbxAccountManager.getInstance(context, "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
						Log.d(LOGTAG, "Initialised mDbxAcctMgr");
					}
					
					if (dropBox.mDbxAcctMgr != null) {
						// Without a linked account nothing connects; this task does not start
						// linking.
						if (dropBox.mDbxAcctMgr.hasLinkedAccount()) {
							// Update the current state
							dropBox.setState(SyncState.ASSOCIATED);
							
							// Establish connection and begin synchronisation
							if (dropBox.mDBFS == null) {
								try {
									// This only runs when mDBFS is null; an existing file system
									// is reused.
									dropBox.mDBFS = DbxFileSystem.forAccount(dropBox.mDbxAcctMgr.getLinkedAccount());
									// Update the current state
									dropBox.setState(SyncState.CONNECTED);
								} catch (Unauthorized unauth) {
									Log.e(LOGTAG, "Unauthorized Exception", unauth);
									// Keeping mDBFS null makes the sync block below be skipped.
									dropBox.mDBFS = null;
									dropBox.setState(SyncState.UNAVAILABLE);
								}
							} else {
								Log.d(LOGTAG, "mDropBoxFileSystem was not null");
							}
							
							if (dropBox.mDBFS != null) {
								// Begin synch operation
								Log.d(LOGTAG, "Syncing with Dropbox");
								try {
									// This blocks the executor thread, still holding mCommsLock,
									// until the sync finishes.
									dropBox.mDBFS.syncNowAndWait();
									Log.d(LOGTAG, "Sync complete");
									synchronized (DropBox.mSyncLock) {
										// Waiters on mSyncLock are woken before the state becomes
										// READY.
										DropBox.mSyncLock.notifyAll();
									}

									// Set state to ready
									dropBox.setState(SyncState.READY);

									// Check for ini files
									Log.d(LOGTAG, "State is now READY");
									dropBox.collectNewINIFiles();
								} catch (DbxException dexc) {
									Log.e(LOGTAG, "DbxException in sync", dexc);
									dropBox.setState(SyncState.UNAVAILABLE);
								}
							} else {
								Log.d(LOGTAG, "Sync already started");
							}
						} else {
							dropBox.setState(SyncState.UNAVAILABLE);
							Log.d(LOGTAG, "No linked account found");
						}
					} else {
						dropBox.setState(SyncState.UNAVAILABLE);
						Log.d(LOGTAG, "mDbxAcctMgr set to null");
					}
				} catch (Exception pe) {
					// This catch-all leaves the state UNAVAILABLE instead of letting the exception
					// reach the executor.
					Log.d(LOGTAG, "Initialisation failed", pe);
					dropBox.setState(SyncState.UNAVAILABLE);
				}
			} else {
				Log.d(LOGTAG, "Sync already in progress, abandoning thread");
			}
		}
	}
}
