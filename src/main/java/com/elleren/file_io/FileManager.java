package com.elleren.file_io;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.log.DebugLog;
import com.elleren.util.ParseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for reading and writing files on external storage.
 * 
 */
public enum FileManager {
	/**
	 * Singleton (enum) reference.
	 */
	INSTANCE;

	/**
	 * Enable Dropbox synchronisation.
	 */
	public static void startDropBoxSync() {
		// Returns immediately. Linking and syncing happen later on the application executor.
		DropBox.INSTANCE.initialise();
	}

	/**
	 * Disable Dropbox synchronisation.
	 */
	public static void stopDropBoxSync() {
		// Does nothing if no account manager has been set up yet.
		DropBox.INSTANCE.disconnect();
	}

	/**
	 * Start or stop Dropbox synchronisation to match the setting. The setting is read on the main
	 * looper, after a preference change that is being handled has been stored.
	 */
	public static void refreshDropboxState() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AppPreferences.getBooleanByResId(R.string.prefkey_enable_dropbox_is_selected)) {
					startDropBoxSync();
				} else {
					stopDropBoxSync();
				}
			}
		});
	}

	/**
	 * Read non-negative integer values, one per line, from a file.
	 * 
	 * @param filename
	 *            File identifier, without DTADroid path prefix.
	 * @param values
	 *            Array to hold the values read.
	 * @param count
	 *            Maximum number of values to read.
	 * @throws FileNotFoundException
	 *             If the file could not be found.
	 * @throws UnsupportedEncodingException
	 *             If the encoding is not recognised.
	 */
	public static void readIntLines(String filename, int[] values, int count) throws FileNotFoundException, UnsupportedEncodingException {
		// Reading stops at end of file or after count accepted values. values must hold at least
		// count entries.
		BufferedReader reader = openReader(filename);
		String line = null;
		int i = 0;

		if (reader != null) {
			try {
				do {
					line = reader.readLine();
					if (line != null) {
						int value = ParseUtils.parseDbDwValue(line);
						// Negative results are skipped without taking a slot. If the second line
						// parses negative, the third fills values[1]. Slots past the last accepted
						// value are left unchanged.
						if (value >= 0) {
							values[i++] = value;
						}
					}
				} while ((line != null) && (i < count));
			} catch (IOException iox) {
				iox.printStackTrace();
			}
		}
	}

	/**
	 * Open an InputStream by filename with standard DTADroid path prefix.
	 * 
	 * @param filename
	 *            File identifier, without DTADroid path prefix.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the file could not be found.
	 */
	public static FileLengthInputStream openInputStream(String filename) throws FileNotFoundException {
		// Goes through DebugLog, so the request is also recorded in the debug log file.
		DebugLog.getInstance().logDebug("Get InputStream for " + filename);
		return openDtaDroidStream(filename);
	}

	/**
	 * Try to open an InputStream by filename, relative to the external storage root.
	 * 
	 * @param filename
	 *            File identifier.
	 * @return Open stream, or null if the file could not be found.
	 */
	private static FileLengthInputStream tryOpenInputStream(String filename) {
		FileLengthInputStream reader = null;

		Log.d("FileManager", "Get InputStream for " + filename);
		try {
			// Unlike openInputStream, the path is relative to the storage root with no DTADroid
			// prefix. A missing file gives null instead of an exception.
			reader = openSdCardFile(filename);
		} catch (FileNotFoundException e) {
		}
		return reader;
	}

	/**
	 * Open a BufferedReader by filename with standard DTADroid path prefix.
	 * 
	 * @param filename
	 *            File identifier, without DTADroid path prefix.
	 * @return Wrapped reader.
	 * @throws FileNotFoundException
	 *             If the file could not be found.
	 * @throws UnsupportedEncodingException
	 *             If the encoding is not recognised.
	 */
	public static BufferedReader openReader(String filename) throws FileNotFoundException, UnsupportedEncodingException {
		BufferedReader reader = null;

		Log.d("FileManager", "Get Buffered Reader for " + filename);
		FileLengthInputStream inputStream = openDtaDroidStream(filename);
		if (inputStream != null) {
			// Files are decoded as Cp1252 (Windows-1252), not UTF-8.
			reader = new BufferedReader(new InputStreamReader(inputStream, "Cp1252"));
		}
		return reader;
	}

	/**
	 * Create a buffered reader from a stream.
	 * 
	 * @param inputStream
	 *            Stream to wrap with a reader.
	 * @return Wrapped reader.
	 */
	public static BufferedReader createReader(final InputStream inputStream) {
		BufferedReader reader = null;
		try {
			// Never throws. An unsupported encoding yields null.
			reader = new BufferedReader(new InputStreamReader(inputStream, "Cp1252"));
		} catch (UnsupportedEncodingException e) {}
		return reader;
	}

	/**
	 * Test device storage mount state.
	 * 
	 * @return True if the storage device is mounted and ready for use.
	 */
	public static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Read-only media counts as unavailable here. checkStorageAvailable accepts it.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Test device storage mount state and report it to the application.
	 * 
	 * @return True if the storage device is mounted, read-write or read-only.
	 */
	public static boolean checkStorageAvailable() {
		boolean available = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			available = true;
		}
		// Records the inverse of the result in the data container before returning.
		ElleRenApplication.getDataContainer().setStorageUnavailable(!available);
		return available;
	}

	/**
	 * Retrieve the log directory as a File reference.
	 * 
	 * @return Log dir.
	 */
	public static File getLogDir() {
		// Each directory getter resolves DTADroid/<name> under the storage root and creates it
		// when absent.
		return getOrCreateDir("logs");
	}

	/**
	 * Retrieve the debug log directory as a File reference.
	 * 
	 * @return Log dir.
	 */
	public static File getDebugLogDir() {
		return getOrCreateDir("debuglog");
	}

	/**
	 * Retrieve the cache directory as a File reference.
	 * 
	 * @return Cache dir.
	 */
	public static File getCacheDir() {
		return getOrCreateDir("cache");
	}

	/**
	 * Retrieve the ini directory as a File reference.
	 * 
	 * @return ini dir.
	 */
	public static File getIniDir() {
		return getOrCreateDir("ini");
	}

	/**
	 * Copy one stream to another.
	 * 
	 * @param in
	 *            Input stream.
	 * @param out
	 *            Output stream.
	 * @throws IOException
	 *             If an error occurs during copy.
	 */
	public static void copyStream(final InputStream in, final OutputStream out) throws IOException {
		// Null streams are logged and skipped without an exception, so the caller cannot tell a
		// skipped copy from an empty one. Neither stream is flushed or closed here; the caller
		// owns both.
		if ((in == null) || (out == null)) {
			Log.e("FileManager", "Could not copy file, in or out is null");
		} else {
			byte[] buf = new byte[1024];
			int count;
			// read returns -1 only at end of stream. A short read just loops.
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
		}
	}

	/**
	 * Generate a unique filename in the destination directory, with indexing in the main name and prefixed extension. For example,
	 * "word.txt" would result in
	 * 
	 * <ol>
	 * <li>"word.txt"</li>
	 * <li>"word-1.txt"</li>
	 * <li>"word-2.txt"</li>
	 * <li>Etc...</li>
	 * </ol>
	 * 
	 * @param dstDir
	 *            Destination directory.
	 * @param filename
	 *            Filename to uniquely identify (e.g.: "word.txt").
	 * @return Unique filename in the destination directory.
	 */
	public static String uniqueFileName(final File dstDir, final String filename) {
		File file = new File(dstDir, filename);
		String ext = "";
		int idx;
		int i = 1;

		// If "word.txt" exists, "word-1.txt" is tried, then "word-2.txt", until a free name turns
		// up. Only the name is returned, not the path.
		while (file.exists()) {
			idx = filename.lastIndexOf('.');
			if (idx > 0) {
				ext = filename.substring(idx + 1);
			}
			String baseName = (idx >= 0) ? filename.substring(0, idx) : filename;
			file = new File(dstDir, baseName + "-" + i + ((idx >= 0) ? "." + ext : ""));
			i++;
		}
		return file.getName();
	}

	/**
	 * Collect a list of .ini files in the ini directory.
	 * 
	 * @param files
	 *            List to hold .ini files found in the directory. Must not be null.
	 */
	private void collectIniFiles(final List<String> files) {
		File inidir = getOrCreateDir("ini");
		// IniFileFilter decides which files qualify. Names are collected without their path.
		for (File file : inidir.listFiles(new IniFileFilter(this))) {
			files.add(file.getName());
		}
	}

	/**
	 * Return a newly-allocated list of .ini names found in the ini directory.
	 * 
	 * @return Newly-allocated list of .ini names found in the ini directory. If none are found, an zero-length list will be generated.
	 */
	public final List<String> listIniFileNames() {
		List<String> files = new ArrayList<String>();
		collectIniFiles(files);
		return files;
	}

	/**
	 * Open a stream onto the specified project's log.
	 * 
	 * @param project
	 *            Project name.
	 * @param filename
	 *            Logfile name.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the file could not be found.
	 */
	public static InputStream openProjectLog(final String project, final String filename) throws FileNotFoundException {
		// Opens DTADroid/Projects/<project>/logs/<filename> for reading. For example, project
		// "car" and file "run.msl" give DTADroid/Projects/car/logs/run.msl.
		String filepath = "Projects/" + project + "/" + String.format("%s/%s", "logs", filename);
		Log.d("FileManager", "Get OutputStream for " + filepath);
		return openDtaDroidStream(filepath);
	}

	/**
	 * Create a stream from which to write a project log.
	 * 
	 * @param projectName
	 *            Name of the associated project.
	 * @param filename
	 *            Filename without path.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the indicated directory could not be found.
	 */
	public static OutputStream createProjectLogStream(final String projectName, final String filename)
			throws FileNotFoundException {
		// Writes to the same logs path that openProjectLog reads from.
		return createProjectFileStream(projectName, "logs", filename);
	}

	/**
	 * Create a stream from which to write a dashboard
	 * 
	 * @param projectName
	 *            Project name.
	 * @param filename
	 *            Filename without path.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the indicated directory could not be found.
	 */
	public static OutputStream createDashboardStream(final String projectName, final String filename) throws FileNotFoundException {
		return createProjectFileStream(projectName, "dashboards", filename);
	}

	/**
	 * Create a stream from which to write the specified file into the specified project directory.
	 * 
	 * @param projectName
	 *            Name of the associated project.
	 * @param subdir
	 *            Subdirectory name. Must be non-NULL and non-empty.
	 * @param filename
	 *            Filename without path.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the indicated directory could not be found.
	 */
	public static OutputStream createProjectFileStream(final String projectName, final String subdir, final String filename)
			throws FileNotFoundException {
		// The subdir joins the filename, so "dashboards" and "a.msdash" give
		// Projects/<project>/dashboards/a.msdash.
		return createFileStream(projectName, String.format("%s/%s", subdir, filename));
	}

	/**
	 * Create a stream from which to write a file in the project directory.
	 * 
	 * @param projectName
	 *            Name of the associated project.
	 * @param filename
	 *            Filename without path.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the indicated directory could not be found.
	 */
	public static OutputStream createFileStream(final String projectName, final String filename) throws FileNotFoundException {
		String filepath = "Projects/" + projectName + "/" + filename;

		Log.d("FileManager", "Get OutputStream for " + filepath);

		// With an empty type this resolves to the external storage root. All project files live
		// under <root>/DTADroid.
		File projectdir = new File(Environment.getExternalStoragePublicDirectory(""), String.format("%s", "DTADroid"));
		File file = new File(projectdir, filepath);
		// Missing parent dirs are created first. If that fails, the FileOutputStream below throws
		// FileNotFoundException.
		file.getParentFile().mkdirs();
		// An existing file is truncated, not appended to.
		FileOutputStream out = new FileOutputStream(file);

		return out;
	}

	/**
	 * Copy a given .ini to the project dir as firmware.ini. If the file is already firmware.ini, no copy will be performed.
	 * 
	 * @param iniFileName
	 *            Name of the .ini file to promote to firmware.ini in the project dir.
	 * @param projectName
	 *            Project to which the firmware file should copied.
	 * @throws FileException
	 *             If the copy encounters an exception.
	 */
	public static void promoteToProject(final String iniFileName, final String projectName) throws FileException {
		Log.d("FileManager", String.format("Promoting %s to project %s", iniFileName, projectName));

		String targetFileName = "firmware.ini";
		// A source already named firmware.ini is left as is. Any other name overwrites the
		// project's firmware.ini.
		if (!targetFileName.equals(iniFileName)) {
			try {
				// The source path is relative to DTADroid. A missing file throws
				// FileNotFoundException, wrapped below as FileException.
				InputStream istream = FileManager.openDtaDroidStream(iniFileName);

				OutputStream ostream = FileManager.createFileStream(projectName, targetFileName);
				FileManager.copyStream(istream, ostream);
				Log.d("FileManager", "Promotion complete");
			} catch (IOException iox) {
				String errmsg = String.format("Error promoting INI file %s to %s", iniFileName, targetFileName);
				throw new FileException(errmsg, iox);
			}
		}
	}

	/**
	 * Copy a given .ini to the project dir. The original .ini file will be preserved.
	 * 
	 * @param iniFileName
	 *            Name of the .ini file.
	 * @param targetFileName
	 *            Project firmware (or INI) name.
	 * @param projectName
	 *            Project to which the firmware file should copied.
	 * @throws FileException
	 *             If the copy encounters an exception.
	 */
	public static void copyIniToProject(final String iniFileName, final String targetFileName, final String projectName)
			throws FileException {
		Log.d("FileManager", String.format("Copying %s to project %s as %s", iniFileName, projectName, targetFileName));

		try {
			// Here the source is relative to the storage root, not to DTADroid.
			InputStream istream = FileManager.tryOpenInputStream(iniFileName);
			if (istream == null) {
				// Thrown inside the try, but it is not an IOException, so it passes out without
				// being wrapped.
				throw new FileException(
						"Error creating a project directory and/or copying the firmware definition file into it; could not read "
								+ iniFileName);
			}

			OutputStream ostream = FileManager.createFileStream(projectName, targetFileName);
			FileManager.copyStream(istream, ostream);
			ostream.close();
			istream.close();
			Log.d("FileManager", "Copy complete");
		} catch (IOException iox) {
			String errmsg = "Error creating a project directory and/or copying the firmware definition file into it";
			throw new FileException(errmsg, iox);
		}
	}

	/**
	 * Return a newly-allocated list of dashboard files found for the indicated project.
	 * 
	 * @param projectName
	 *            Name of the project for which to list the associated dashboards.
	 * @return Newly-allocated collection of dashboard filenames.
	 */
	public static List<String> listDashboards(final String projectName) {
		List<String> files = new ArrayList<String>();

		// Only names ending in "msdash" are returned. A missing dashboards dir yields an empty
		// list.
		String subdir = "Projects/" + projectName + "/dashboards";
		listDashboardFiles(files, subdir);
		return files;
	}

	/**
	 * Delete the indicated files (relative to a project directory tree).
	 * 
	 * @param projectName
	 *            Name of the project that owns the dashboards to delete.
	 * @param filenames
	 *            Filenames (without path) of the dashboards to delete.
	 */
	public static void deleteDashboards(final String projectName, final List<String> filenames) {
		String subdir = "Projects/" + projectName + "/dashboards";
		// Files that are missing, not regular or not writable are skipped without notice.
		deleteFiles(filenames, subdir);
	}

	/**
	 * Return a newly-allocated list of project names found in the project dir.
	 * 
	 * @return Newly-allocated list of project names found in the project dir. If none are found, an zero-length list will be generated.
	 */
	public static List<String> listProjects() {
		List<String> filenames = new ArrayList<String>();
		// A project is any directory under DTADroid/Projects that holds a elleren.project file.
		listProjectDirs(filenames);
		return filenames;
	}

	/**
	 * Copy assets from APK to the indicated path.
	 * 
	 * @param root
	 *            Root of the asset path to copy.
	 * @param projectDir
	 *            Directory into which the assets should be copied.
	 * @throws FileException
	 *             If the copy encounters an exception.
	 */
	public static void copyAssets(final String root, final File projectDir) throws FileException {
		Log.d("FileManager", "Copying assets: " + root);
		AssetManager assEets = ElleRenApplication.getAppContext().getAssets();

		try {
			// Only the top level of root is copied, and existing files in projectDir are
			// overwritten. A subdirectory entry cannot be opened and ends the copy with
			// FileException.
			for (String filename : assEets.list(root)) {
				File file = new File(projectDir, filename);
				InputStream istream = assEets.open(root + "/" + filename);
				OutputStream ostream = new FileOutputStream(file);
				FileManager.copyStream(istream, ostream);
				ostream.flush();
			}
		} catch (IOException iox) {
			throw new FileException("Error copying asset file to project", iox);
		}
	}

	/**
	 * Copy assets from APK to the indicated project dashboard directory.
	 * 
	 * @param root
	 *            Root of the asset path to copy.
	 * @param projectName
	 *            Name of the project for which the assets should be copied.
	 * @param subdir
	 *            Project-relative directory into which assets should be copied.
	 * @throws FileException
	 *             If the copy encounters an exception.
	 */
	public static void copyAssetDashboards(final String root, final String projectName, final String subdir) throws FileException {
		AssetManager assets = ElleRenApplication.getAppContext().getAssets();
		OutputStream ostream = null;
		InputStream istream = null;

		try {
			// Each asset goes to Projects/<project>/<subdir>/<name>, with the dirs created as
			// needed. A failure stops at that file, and earlier files stay copied.
			for (String filename : assets.list(root)) {
				istream = assets.open(root + "/" + filename);
				ostream = FileManager.createProjectFileStream(projectName, subdir, filename);
				FileManager.copyStream(istream, ostream);

				istream.close();
				ostream.flush();
				ostream.close();
			}
		} catch (IOException iox) {
			throw new FileException("Error copying asset file to project", iox);
		}
		// Reached only when every asset was copied.
		DebugLog.getInstance().logDebug("Successfully copied assets " + root + " to " + projectName + "/" + subdir);
	}

	/**
	 * Test for the existence of a file in the project folder. Currently always reports false.
	 * 
	 * @param projectName
	 *            Proposed project name.
	 * @param filename
	 *            Unprefixed filename.
	 * @return Always false.
	 */
	public static boolean projectFileExists(final String projectName, final String filename) {
		String firmwarePath = "Projects/" + projectName + "/" + filename;
		return false;
	}

	/**
	 * Open an InputStream by filename with standard DTADroid path prefix.
	 * 
	 * @param filename
	 *            File identifier, without DTADroid path prefix.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the file could not be found.
	 */
	private static FileLengthInputStream openDtaDroidStream(String filename) throws FileNotFoundException {
		// Prefixes DTADroid/, so "Projects/car/elleren.project" resolves to
		// <root>/DTADroid/Projects/car/elleren.project.
		return openSdCardFile(String.format("%s/%s", "DTADroid", filename));
	}

	/**
	 * Open an InputStream from the SD card.
	 * 
	 * @param filename
	 *            File identifier.
	 * @return Open stream.
	 * @throws FileNotFoundException
	 *             If the file could not be found.
	 */
	private static FileLengthInputStream openSdCardFile(String filename) throws FileNotFoundException {
		File file = new File(Environment.getExternalStoragePublicDirectory(""), filename);

		// Directories and unreadable files are reported as not found, the same as missing ones.
		if (!file.exists() || !file.canRead() || !file.isFile()) {
			throw new FileNotFoundException();
		}

		Log.d("FileManager", "Opening " + filename + " from SD Card");
		return new FileLengthInputStream(file);
	}

	/**
	 * Collect a list of project names that contain a elleren.project file in the project directory.
	 * 
	 * @param filenames
	 *            List to hold project names found in the directory. Must not be null.
	 */
	private static void listProjectDirs(final List<String> filenames) {
		File projectRoot = new File(Environment.getExternalStoragePublicDirectory(""), String.format("%s/%s", "DTADroid", "Projects"));
		// list() gives null for a missing or unreadable directory, which leaves the result empty.
		String[] files = projectRoot.list();

		if (files != null) {
			for (String filename : files) {
				File projectDir = new File(projectRoot, filename);
				if (projectDir.isDirectory()) {
					File msdProject = new File(projectDir, "elleren.project");
					if (msdProject.isFile()) {
						filenames.add(filename);
					}
				}
			}
		}
	}

	/**
	 * Delete the indicated files.
	 * 
	 * @param filenames
	 *            Filenames (without path) of the dashboards to delete.
	 * @param subdir
	 *            Subdirectory in which to delete the indicated files.
	 */
	private static void deleteFiles(final List<String> filenames, final String subdir) {
		File inidir = new File(Environment.getExternalStoragePublicDirectory(""), String.format("%s/%s", "DTADroid", subdir));

		for (String filename : filenames) {
			File dashFile = new File(inidir, filename);
			if (dashFile.exists() && dashFile.isFile() && dashFile.canWrite()) {
				dashFile.delete();
			}
		}
	}

	/**
	 * Collect a list of dashboard files in the dashboard directory. All files ending with "msdash" will be included.
	 * 
	 * @param filenames
	 *            List to hold dashboard files found in the directory. Must not be null.
	 * @param subdir
	 *            Subdirectory containing the dashboard files.
	 */
	private static void listDashboardFiles(final List<String> filenames, final String subdir) {
		File inidir = new File(Environment.getExternalStoragePublicDirectory(""), String.format("%s/%s", "DTADroid", subdir));
		String[] files = inidir.list();

		if (files != null) {
			for (String filename : files) {
				// Suffix match without a dot, so "xmsdash" qualifies too. The match is case
				// sensitive.
				if (filename.endsWith("msdash")) {
					filenames.add(filename);
				}
			}
		}
	}

	/**
	 * Resolves <storage root>/DTADroid/<subDir> and creates it, with any parents, when absent.
	 */
	public static File getOrCreateDir(String subDir) {
		String path = String.format("%s/%s", "DTADroid", subDir);
		File logDir = new File(Environment.getExternalStoragePublicDirectory(""), path);
		if (!logDir.exists()) {
			// A failed mkdirs is only logged. The File is still returned, and later opens in it
			// will fail.
			if (!logDir.mkdirs()) {
				Log.e("FileManager", "Failed to create directory " + path);
			}
		}
		return logDir;
	}

	/**
	 * Upload a project log file to Dropbox.
	 * 
	 * @param project
	 *            Project name.
	 * @param filename
	 *            Logfile name.
	 */
	public static void uploadLog(final String project, final String filename) {
		// Does nothing unless the Dropbox sync has reached READY.
		DropBox.INSTANCE.uploadLog(project, filename);
	}
}
