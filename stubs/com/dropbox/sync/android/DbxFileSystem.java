/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: the
 * account's files, kept in a local folder, so they are always in sync. Listeners are told of
 * changes by a watcher that looks at their folders every second.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The files of a linked account.
 */
public final class DbxFileSystem {

	private static final long WATCH_PERIOD_MS = 1000;

	private final DbxAccount account;
	private final List<Watch> watches = new ArrayList<Watch>();
	private Timer watcher;

	private DbxFileSystem(DbxAccount account) {
		this.account = account;
	}

	/**
	 * A new object is made on every call here, so listeners added on one are unknown to another,
	 * whereas the Sync API returns one file system per account.
	 */
	public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
		if (account == null || !account.linked) {
			throw new DbxException.Unauthorized("No linked account");
		}
		return new DbxFileSystem(account);
	}

	/**
	 * The local folder is the account's content, so there is nothing to fetch; it only has to
	 * exist.
	 */
	public void syncNowAndWait() throws DbxException {
		// Nothing is uploaded or downloaded here, whereas the Sync API's call waits for a sync
		// with the server.
		checkLinked();
		if (!account.root.isDirectory() && !account.root.mkdirs()) {
			throw new DbxException("Cannot create " + account.root);
		}
	}

	public boolean exists(DbxPath path) throws DbxException {
		return file(path).exists();
	}

	/**
	 * Creates the folder and any missing parents; an existing folder is kept.
	 */
	public void createFolder(DbxPath path) throws DbxException {
		File folder = file(path);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new DbxException("Cannot create folder " + path);
		}
	}

	public boolean isFolder(DbxPath path) throws DbxException {
		File file = file(path);
		if (!file.exists()) {
			throw new DbxException("Not found: " + path);
		}
		return file.isDirectory();
	}

	public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
		String[] names = file(path).list();
		if (names == null) {
			throw new DbxException("Not a folder: " + path);
		}
		Arrays.sort(names);
		List<DbxFileInfo> result = new ArrayList<DbxFileInfo>();
		for (String name : names) {
			result.add(new DbxFileInfo(new DbxPath(path, name)));
		}
		return result;
	}

	public DbxFile open(DbxPath path) throws DbxException {
		File file = file(path);
		if (!file.isFile()) {
			throw new DbxException("Not a file: " + path);
		}
		return new DbxFile(file);
	}

	/**
	 * Creates an empty file, with any missing parent folders.
	 */
	public DbxFile create(DbxPath path) throws DbxException {
		File file = file(path);
		file.getParentFile().mkdirs();
		try {
			if (!file.createNewFile() && !file.isFile()) {
				throw new DbxException("Cannot create " + path);
			}
		} catch (IOException e) {
			throw new DbxException("Cannot create " + path);
		}
		return new DbxFile(file);
	}

	public void delete(DbxPath path) throws DbxException {
		// File.delete fails on a folder that still has entries, so a folder with entries throws
		// here, whereas the Sync API deletes a folder together with its contents.
		if (!file(path).delete()) {
			throw new DbxException("Cannot delete " + path);
		}
	}

	/**
	 * The listener is told when the path changes, or with PATH_OR_CHILD also the folder's entries.
	 */
	public synchronized void addPathListener(PathListener listener, DbxPath path, PathListener.Mode mode) {
		// Changes are found by polling the local folder every second in this stub, whereas the
		// Sync API tells listeners when it syncs a change.
		watches.add(new Watch(listener, path, mode, state(path, mode)));
		if (watcher == null) {
			watcher = new Timer("DbxPathWatcher", true);
			watcher.schedule(new TimerTask() {
				@Override
				public void run() {
					checkWatches();
				}
			}, WATCH_PERIOD_MS, WATCH_PERIOD_MS);
		}
	}

	public synchronized void removePathListenerForAll(PathListener listener) {
		for (int index = watches.size() - 1; index >= 0; index--) {
			if (watches.get(index).listener == listener) {
				watches.remove(index);
			}
		}
		if (watches.isEmpty() && watcher != null) {
			watcher.cancel();
			watcher = null;
		}
	}

	private void checkWatches() {
		List<Watch> changed = new ArrayList<Watch>();
		synchronized (this) {
			for (Watch watch : watches) {
				String state = state(watch.path, watch.mode);
				if (!state.equals(watch.state)) {
					watch.state = state;
					changed.add(watch);
				}
			}
		}
		for (Watch watch : changed) {
			watch.listener.onPathChange(this, watch.path, watch.mode);
		}
	}

	/**
	 * Whether the path is a file or folder, and with PATH_OR_CHILD the names, sizes and times of
	 * the folder's entries.
	 */
	private String state(DbxPath path, PathListener.Mode mode) {
		File folder = new File(account.root, path.toString());
		File[] files = folder.listFiles();
		if (files == null || mode == PathListener.Mode.PATH_ONLY) {
			return folder.exists() + "/" + folder.isDirectory();
		}
		Arrays.sort(files);
		StringBuilder state = new StringBuilder();
		for (File file : files) {
			state.append(file.getName()).append('/').append(file.length()).append('/').append(file.lastModified()).append('\n');
		}
		return state.toString();
	}

	private File file(DbxPath path) throws DbxException {
		checkLinked();
		return new File(account.root, path.toString());
	}

	private void checkLinked() throws DbxException {
		if (!account.linked) {
			throw new DbxException.Unauthorized("Account unlinked");
		}
	}

	/**
	 * Told about changes to files of the account.
	 */
	public interface PathListener {

		void onPathChange(DbxFileSystem fileSystem, DbxPath path, Mode mode);

		/**
		 * Which changes a listener is told about.
		 */
		enum Mode {
			/**
			 * Changes to the path itself.
			 */
			PATH_ONLY,
			/**
			 * Changes to the path itself, or to the entries of the folder at the path.
			 */
			PATH_OR_CHILD
		}
	}

	private static final class Watch {
		final PathListener listener;
		final DbxPath path;
		final PathListener.Mode mode;
		String state;

		Watch(PathListener listener, DbxPath path, PathListener.Mode mode, String state) {
			this.listener = listener;
			this.path = path;
			this.mode = mode;
			this.state = state;
		}
	}
}
