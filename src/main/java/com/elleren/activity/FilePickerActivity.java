/*
 * Keeps the current folder in directory and rebuilds files from it on every move. A tap goes into
 * a folder or finishes with the chosen file, and Back climbs to the parent folder. Extension
 * filtering, dropping hidden files and sorting are applied on every refresh.
 */
package com.elleren.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Browses folders and returns the absolute path of the file tapped in the result extra
 * "file_path". Extras in: "file_path" (folder to start in), "File picker" (title),
 * "lock_in_folder" (stay in the start folder) and "accepted_file_extensions" (suffixes to list;
 * none lists every file).
 */
public class FilePickerActivity extends ListActivity {

	private File directory;
	private boolean lockInFolder;
	private String[] extensions;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private final ArrayList<File> files = new ArrayList<File>();
	private FileListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("file_path");
		// Without a start folder, browsing starts at the external storage root.
		directory = path != null ? new File(path) : Environment.getExternalStorageDirectory();
		if (intent.hasExtra("File picker")) {
			setTitle(intent.getStringExtra("File picker"));
		}
		lockInFolder = intent.getBooleanExtra("lock_in_folder", false);
		ArrayList<String> accepted = intent.getStringArrayListExtra("accepted_file_extensions");
		if (accepted != null) {
			// Left null when the extra is absent, and ExtensionFilter then receives null.
			extensions = accepted.toArray(new String[accepted.size()]);
		}

		adapter = new FileListAdapter(this, this, files);
		setListAdapter(adapter);
		refreshFilesList();
	}

	/**
	 * Lists the current folder: folders first, then the accepted files, each by name.
	 */
	private void refreshFilesList() {
		files.clear();
		// listFiles returns null when the folder cannot be listed, which leaves the list empty.
		File[] found = directory.listFiles(new ExtensionFilter(this, extensions));
		if (found != null) {
			for (File file : found) {
				// When locked, folders are dropped so the user cannot leave the start folder.
				if (!file.isHidden() && !(lockInFolder && file.isDirectory())) {
					files.add(file);
				}
			}
		}
		Collections.sort(files, new FileComparator(this));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			directory = file;
			refreshFilesList();
		} else {
			Intent result = new Intent();
			result.putExtra("file_path", file.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * Goes up a folder, unless locked in the start folder or at the top.
	 */
	@Override
	public void onBackPressed() {
		File parent = directory.getParentFile();
		// An unreadable parent or the root ends the activity instead, which returns
		// RESULT_CANCELED unless a result was set.
		if (!lockInFolder && parent != null && parent.canRead()) {
			directory = parent;
			refreshFilesList();
		} else {
			super.onBackPressed();
		}
	}
}
