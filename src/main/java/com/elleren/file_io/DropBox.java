/*
 * Keeps one Dropbox connection that pulls .ini files from a remote folder into the local ini
 * directory and pushes project logs up. initialise hands a SyncTask to the application executor.
 * That task fills mDbxAcctMgr and mDBFS under mCommsLock, moves the state towards READY and then
 * calls collectNewINIFiles. That method copies every remote .ini file, deletes it remotely, and
 * registers this enum as a path listener so that later changes to the folder repeat the sweep.
 * uploadLog only acts once the state is READY. disconnect unlinks, drops both handles, clears
 * mSyncStarted and returns the state to UNAVAILABLE.
 */
package com.elleren.file_io;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxFileSystem.PathListener;
import com.dropbox.sync.android.DbxFileSystem.PathListener.Mode;
import com.dropbox.sync.android.DbxPath;
import com.elleren.ElleRenApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Manager for synchronising with Dropbox.
 * 
 */
public enum DropBox implements PathListener {
	/**
	 * Singleton (enum) reference.
	 */
	INSTANCE;

	/**
	 * Remote folder, relative to the Dropbox root, that is watched for incoming .ini files.
	 */
	private static final String INI_FOLDER = "INI_Upload";
	private static final String LOGTAG = "DropboxFileSystem";

	// Locks
	static Object mSyncLock = new Object();
	/**
	 * SyncTask holds this lock for its whole run, so disconnect waits until a running connect and
	 * sync has finished.
	 */
	Object mCommsLock = new Object();

	// State tracker
	private SyncState mCurrentState = SyncState.UNAVAILABLE;

	// Dropbox shenanigans
	DbxAccountManager mDbxAcctMgr = null;
	/**
	 * Null until SyncTask opens the file system for the linked account; disconnect sets it back to
	 * null.
	 */
	DbxFileSystem mDBFS = null;
	/**
	 * SyncTask sets this on entry so that later tasks return at once. Only disconnect clears it,
	 * so after a failed attempt further initialise calls do nothing until disconnect has run.
	 */
	static volatile boolean mSyncStarted = false;

	/**
	 * Perform conditional disconnection of the Dropbox service.
	 */
	public final void disconnect() {
		synchronized (mCommsLock) {
			// With no account manager there is nothing to undo, and the state and mSyncStarted are
			// left as they are.
			if (mDbxAcctMgr != null) {
				if (mDBFS != null) {
					// The listener is removed while mDBFS is still set; the handle is dropped just
					// below.
					mDBFS.removePathListenerForAll(this);
				}
				mDbxAcctMgr.unlink();
				mDbxAcctMgr = null;
				mDBFS = null;
				mSyncStarted = false;
				setState(SyncState.UNAVAILABLE);
			}
		}
	}

	// Set the current state
	final void setState(final SyncState newState) {
		Log.d(LOGTAG, "Changing mCurrentState from " + mCurrentState + " to " + newState);
		mCurrentState = newState;
	}

	// Start initialisation on the application's executor
	public final void initialise() {
		// Runs the connect-and-sync work off the caller's thread. Repeated calls queue more tasks,
		// but mSyncStarted makes them return at once.
		ElleRenApplication.getExecutor().execute(new SyncTask(this));
	}
	
	public final void collectNewINIFiles() {
		final DbxPath inidir = new DbxPath(INI_FOLDER);
		try {
			// Create dir if necessary
			if (!mDBFS.exists(inidir)) {
				mDBFS.createFolder(inidir);
			}
			
			// Only a folder is swept; if the name exists as a plain file, nothing is copied or
			// watched.
			if (mDBFS.isFolder(inidir)) {
				getCandidateINIFiles(inidir);
				// With PATH_OR_CHILD, changes inside the folder call onPathChange, which runs the
				// sweep again.
				mDBFS.addPathListener(this, inidir, Mode.PATH_OR_CHILD);
			}
		} catch (DbxException iox) {
			iox.printStackTrace();
		}
	}
	
	private void getCandidateINIFiles(DbxPath inidir) {
		try {			
			for (DbxFileInfo fileinfo : mDBFS.listFolder(inidir)) {
				grabFile(fileinfo);
			}
		} catch (DbxException iox) {
			iox.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private void grabFile(DbxFileInfo fileinfo) {
		final DbxPath path = fileinfo.path;
		String filename = path.getName();
		try {
			// The match ignores case, so "Setup.INI" is taken and "notes.txt" is left in place.
			if (filename.toLowerCase().endsWith(".ini")) {
				// Create temp file
				File tmp = File.createTempFile("DropBox", ".ini", FileManager.getIniDir());
				// The temp file has a generated unique name in the local ini dir, so two remote
				// files with the same name never overwrite each other locally.
				FileOutputStream out = new FileOutputStream(tmp);

				// Open file and copy
				DbxFile dbxFile = mDBFS.open(path);
				InputStream in = dbxFile.getReadStream();
				FileManager.copyStream(in, out);
				in.close();
				// The remote file is deleted only if the copy and both closes succeed. On an
				// IOException it stays remote and can be taken by a later sweep.
				out.close();

				// Delete from DropBox
				mDBFS.delete(path);
			}
		} catch (IOException iox) {
			// Ignore
		}
	}
	
	@Override
	public final void onPathChange(DbxFileSystem fileSystem, DbxPath path, Mode mode) {
		// The reported path is listed again. Files already taken were deleted remotely, so
		// repeated sweeps do not copy them twice.
		getCandidateINIFiles(path);
	}

	/**
	 * Upload a log file to DropBox.
	 * 
	 * @param project
	 *            Project name.
	 * @param filename
	 *            Logfile name.
	 */
	public final void uploadLog(final String project, final String filename) {
		// In any other state the upload is skipped silently, including while the first sync is
		// still running.
		if (mCurrentState == SyncState.READY) {
			final DbxPath projects = new DbxPath("Projects");
			try {
				// Create the directory
				mDBFS.createFolder(projects);

				// Create the project directory
				DbxPath projectDir = new DbxPath(projects, project);
				mDBFS.createFolder(projectDir);
				
				// Create the directory
				DbxPath logsDir = new DbxPath(projectDir, "logs");
				mDBFS.createFolder(logsDir);

				// Prepare file for writing, creating it if necessary
				DbxPath dpath = new DbxPath(logsDir, filename);
				final DbxFile dropboxFile = mDBFS.create(dpath);

				// Open streams
				final FileOutputStream out = dropboxFile.getWriteStream();
				// The local source is DTADroid/Projects/<project>/logs/<filename>, the same
				// relative layout that is built remotely under Projects.
				final InputStream in = FileManager.openProjectLog(project, filename);

				// Copy and close
				FileManager.copyStream(in, out);
				out.close();
				in.close();
				// The Dropbox file is closed after its write stream.
				dropboxFile.close();
			} catch (DbxException dexc) {
				dexc.printStackTrace();
			} catch (IOException iox) {
				iox.printStackTrace();
			}
		}
	}

}
