/*
 * Keeps the active tuning project: projects are read as JSON from Projects/<name>/elleren.project
 * and become active only through setCurrentProject. Startup tries the last-used project, then the
 * one named DTA, and only then builds a demo. Each signature from a TextEvent is matched against
 * saved projects and local definitions; failing that, a download runs and
 * SignatureDefinitionCallback writes definitionPath and matchResult back into this object, which
 * the dialog methods and initialiseProject later use.
 */
package com.elleren.project;

import android.util.Log;

import com.dtadroid.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.dialog.DialogQueue;
import com.elleren.ecu.EcuSession;
import com.elleren.event.EventBus;
import com.elleren.event.TextEvent;
import com.elleren.event.TextListener;
import com.elleren.event.ToggleEvent;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;
import com.elleren.log.DebugLog;
import com.elleren.notification.ConnectionStatus;
import com.elleren.notification.ProgressNotifier;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.project.dialogs.DemoProjectCreatedDialog;
import com.elleren.project.dialogs.NewFirmwareDialog;
import com.elleren.project.dialogs.NoSuitableProjectsDialog;
import com.elleren.project.dialogs.ProjectChoiceDialog;
import com.elleren.project.dialogs.ProjectListDialog;
import com.elleren.project.persisted.Project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ProjectManager implements TextListener {
	private static final String	TAG								= ProjectManager.class.getName();

	Project								currentProject;
	/**
	 * Definition matched to the latest signature, set by onText or SignatureDefinitionCallback;
	 * exportDefinition and initialiseProject need it set, and a failed lookup leaves the old
	 * value.
	 */
	String								definitionPath;
	/**
	 * Reset to NO_MATCH_ATTEMPTED per signature, then NO_ERROR once a definition is found or
	 * UNKNOWN_SIG when the download fails.
	 */
	SignatureMatchResult					matchResult					= SignatureMatchResult.NO_MATCH_ATTEMPTED;

	private String						signature					= null;
	private boolean						signaturePrompted			= false;
	/**
	 * Lets showDemoWelcome queue its welcome dialog at most once per demo created.
	 */
	private boolean							demoCreated					= false;

	DefinitionManager					definitionLookup			= DefinitionManager.INSTANCE;
	/**
	 * Rebuilt on each onText from projects whose saved signature exactly equals the received one.
	 */
	private List<String>					matchedProjectNames		= new ArrayList<String>();

	public ProjectManager() {
		EventBus.INSTANCE.register(TextEvent.class, this);
	}

	public final void loadInitialProject() {
		boolean success = tryLoadLastProject();

		if (!success) {
			setCurrentProject(createDemoProject());
		}
	}

	private boolean tryLoadLastProject() {
		String projectName = AppPreferences.getStringValue("LAST_PROJECT");

		DebugLog.getInstance().logDebug("Attempt to load last project.");
		boolean success = false;
		Project project = null;

		// An IOException from either read skips the rest, so success stays false and the caller
		// builds a demo.
		try {
			if (projectName != null) {
				project = readProject(projectName);
			}

			// A project whose file no longer opens or parses reads back as null, so it lands here too.
			if (project == null) {
				/* either we don't have a last-used project, or it had already
				 * been deleted */
				DebugLog.getInstance().logDebug("No last used project, or last used project no longer exists in file system.");
				DebugLog.getInstance().logDebug("Attempting to find demo project.");
				// Reassigned too, so the log lines below name the project actually tried.
				projectName = "DTA";
				project = readProject(projectName);
			}

			if (project != null) {
				setCurrentProject(project);
				success = true;
				DebugLog.getInstance().logDebug("...successfully loaded and started init of project: " + projectName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!success) {
			DebugLog.getInstance().logDebug("...didn't successfully load " + projectName + " so demo project will be created");
		}

		return success;
	}

	public final synchronized Project getCurrentProject() {
		return currentProject;
	}

	/**
	 * Builds from the bundled ini/DTA.ini with name and signature DTA; a failed sample-log copy is
	 * only printed and the project is still returned.
	 */
	private Project createDemoProject() {

		DebugLog.getInstance().logDebug("Creating demonstration project.");

		Log.d(TAG, "Creating demonstration project.");
		ElleRenApplication.getAppContext();
		Project project = createProject("ini/DTA.ini", "DTA", "DTA");

		try {
			FileManager.INSTANCE.copyAssetDashboards("sample_logs", project.getName(), "logs");
		}
		catch (FileException e) {
			e.printStackTrace();
		}
		demoCreated = true;

		return project;
	}

	/**
	 * Reads every saved project per call; a null signature yields an empty list, and projects with
	 * a null or empty signature never match.
	 */
	private static List<Project> findProjectsBySignature(String signature) {
		List<Project> matches = new ArrayList<Project>();
		if (signature != null) {
			DebugLog.getInstance().logDebug("Trying to find project for signature: " + signature);
			for (Project project : loadAllProjects()) {
				String sig = project.getSignature();
				if (sig != null && sig.length() > 0 && signature.equals(sig)) {
					matches.add(project);
				}
			}
		}
		if (matches.size() > 0) {
			DebugLog.getInstance().logDebug("...matched to projects: ");
			for (Project project : matches) {
				DebugLog.getInstance().logDebug("   " + project.getName());
			}
		}
		else {
			DebugLog.getInstance().logDebug("...didn't find a matching project");
		}
		
		return matches;
	}

	/**
	 * Expects a non-null project. The preference is written before the equality check, so
	 * re-selecting the current project records it as last used without teardown; otherwise the old
	 * project is invalidated before the new one is stored and initialised.
	 */
	private synchronized void setCurrentProject(Project project) {
		String projectName = project.getName();
		
		DebugLog.getInstance().logDebug("Going to set and initialise project " + projectName);

		AppPreferences.putString("LAST_PROJECT", projectName);
		if(project.equals(currentProject)) {
			DebugLog.getInstance().logDebug("...aborting because it's the current project name");
			return;
		}
		Log.d(TAG, "Set current project " + (project == null ? "<null>" : projectName));
		if (currentProject != null) {
			DebugLog.getInstance().logDebug("...tear down existing project " + currentProject.getName());
			currentProject.invalidate();
		}
		currentProject = project;
		if (currentProject != null) {
			currentProject.initialise();

			ConnectionStatus dataContainer = ElleRenApplication.getDataContainer();
			if (dataContainer != null) {
				dataContainer.refresh();
			}
			
			DebugLog.getInstance().logDebug("...now started initialise of project " + currentProject.getName());
		}
	}

	/**
	 * A project that is missing, unparsable or throws IOException is left out and the loop goes
	 * on.
	 */
	private static List<Project> loadAllProjects() {
		List<Project> result = new ArrayList<Project>();

		for (String projName : FileManager.INSTANCE.listProjects()) {
			try {
				Project proj = readProject(projName);
				if (proj != null) {
					result.add(proj);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Reads Projects/<name>/elleren.project. Returns null when no reader is opened or the file is
	 * not a valid project.
	 */
	private static Project readProject(String projectName) throws IOException {
		Log.d(TAG, "deserialise project " + projectName);

		String filename = "Projects" + File.separator + projectName + File.separator;
		filename += "elleren.project";
		Reader reader;
		try {
			reader = FileManager.INSTANCE.openReader(filename);
		} catch (FileNotFoundException e) {
			// A missing file gives null rather than an exception; malformed JSON is printed and
			// also gives null, with the reader closed in finally.
			reader = null;
		}

		Gson gson = createGson();
		Project project = null;

		if (reader != null) {
			try {
				project = gson.fromJson(reader, Project.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} finally {
				reader.close();
			}
		}

		return project;
	}

	public final void loadProject(String projectName) {
		Log.d(TAG, "loadProject " + projectName);
		Project project;
		try {
			project = readProject(projectName);
			if (project != null) {
				Log.d(TAG, "deserialised " + projectName);
				setCurrentProject(project);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null name comes from the definition file name minus .ini in any case, so ini/DTA.ini gives
	 * DTA; a given name loses non-word characters, so "My Tune-2" becomes MyTune2. Failed steps
	 * are only printed and the project is returned anyway.
	 */
	private static Project createProject(String definitionPath, String projectName, String signature) {
		Log.d(TAG, "Create project from " + definitionPath);

		if (projectName == null) {
			projectName = new File(definitionPath).getName().replaceAll("(?i)\\.ini", "");
		}
		else {
			projectName = projectName.replaceAll("\\W+", "");
		}

		Project project = new Project(projectName, signature);

		try {
			project.promoteDefinition(definitionPath);

			// Bundled inc assets are copied only when the ECU specifics report MS1.
			if (project.getECUSpecifics().isMS1()) {
				FileManager.INSTANCE.copyAssetDashboards("inc", project.getName(), "inc");
			}
			saveProject(project);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FileException e) {
			e.printStackTrace();
		}

		return project;
	}

	/**
	 * Writes elleren.project for the project name. IOException from the write reaches the caller.
	 */
	public static void saveProject(Project project) throws IOException {
		Log.d(TAG, "Saving project " + project.getName());

		OutputStream file = FileManager.INSTANCE.createFileStream(project.getName(), "elleren.project");

		Gson gson = createGson();
		String json = gson.toJson(project);

		// Closing the writer also closes the file stream; the text uses the platform default
		// charset.
		OutputStreamWriter writer = new OutputStreamWriter(file);
		writer.write(json);
		writer.close();
	}

	/**
	 * Lets NaN and infinite values be written as JSON instead of Gson rejecting them.
	 */
	private static Gson createGson() {
		return new GsonBuilder().serializeSpecialFloatingPointValues().create();
	}

	/**
	 * Applies the inter-write delay setting to the main ECU session; automatic means no added delay.
	 */
	public static void refreshInterWriteDelay() {
		EcuSession session = getMainSession();
		if (session != null) {
			session.setErrorCount(getDelaySetting(R.string.prefkey_inter_write_delay_is_auto_selected, R.string.prefkey_inter_write_delay_value));
		}
	}

	/**
	 * Applies the pause between output channel reads to the main ECU session; automatic means none.
	 */
	public static void refreshOpchReadDelay() {
		EcuSession session = getMainSession();
		if (session != null) {
			session.setStatus(getDelaySetting(R.string.prefkey_inter_opch_read_delay_is_auto_selected, R.string.prefkey_inter_opch_read_delay_value));
		}
	}

	/**
	 * Null without a project or definition provider, making both refresh methods do nothing.
	 */
	private static EcuSession getMainSession() {
		Project project = ElleRenApplication.getProject();
		if (project == null || project.getECUDefinitionProvider() == null) {
			return null;
		}
		return project.getECUDefinitionProvider().getMainDefinition();
	}

	/**
	 * Gives 0 when the auto flag is set or the value is missing or not an integer; otherwise " 25
	 * " gives 25.
	 */
	private static int getDelaySetting(int autoKey, int valueKey) {
		String value = AppPreferences.getStringByResId(valueKey);
		if (AppPreferences.getBooleanByResId(autoKey) || value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void onAppStart() {
	}

	public static void onAppStop() {
	}

	/**
	 * Strips NULs, so "abc\0\0" becomes "abc", resets the result and rebuilds the matched names,
	 * then takes one path: a current project with the same signature, ignoring case, is signalled
	 * at once; else a local definition is stored and the current project signalled; else a
	 * download starts whose parent progress task SignatureDefinitionCallback closes.
	 */
	@Override
	public final void onText(String text) {
		Log.d(TAG, "Received signature: \"" + text + "\"");
		String sig = text.replace("\0", "");
		matchResult = SignatureMatchResult.NO_MATCH_ATTEMPTED;

		signature = sig;
		matchedProjectNames.clear();
		for (Project p : findProjectsBySignature(signature)) {
			matchedProjectNames.add(p.getName());
		}

		if (currentProject != null && currentProject.getSignature() != null && currentProject.getSignature().equalsIgnoreCase(sig)) {
			DebugLog.getInstance().logDebug("Current project matches this signature, so signal init immediately");
			// Current project already matches
			currentProject.scheduleProjectInitialisedEvent();
		}
		else {
			String localDefinition = definitionLookup.getDefinition(signature);
			if (localDefinition != null) {
				Log.d(TAG, "found definition locally for: \"" + signature + "\"");
				// The current project is kept; a project is built from this path only through
				// initialiseProject.
				definitionPath = localDefinition;
				currentProject.scheduleProjectInitialisedEvent();
				matchResult = SignatureMatchResult.NO_ERROR;
			}
			else {
				Log.d(TAG, "looking on server for definition for: \"" + signature + "\"");

				ProgressReporter progressTask = ProgressNotifier.INSTANCE.createProgressMonitor();
				progressTask.beginTask("Finding suitable definition file");
				ProgressReporter progressToDefinition = progressTask.createChild();
				definitionLookup.downloadDefinition(signature, progressToDefinition, new SignatureDefinitionCallback(this, progressTask,
						signature));
			}
		}
	}

	// Shows the new firmware dialog, suggesting a project name taken from the definition file
	public final void exportDefinition() {
		// Requires definitionPath; a path ending Foo.ini suggests Foo.
		String defaultProjectName = new File(definitionPath).getName().replaceAll("(?i)\\.ini", "");
		DialogQueue.enqueue(NewFirmwareDialog.newInstance(defaultProjectName));
	}

	/**
	 * Uses the path and signature recorded by the last lookup, so a signature must have been
	 * handled first.
	 */
	public final void initialiseProject(String projectName) {
		signaturePrompted = false;

		String currentPathToDef = definitionPath;
		String currentSignature = signature;

		ElleRenApplication.getAppContext();
		Project project = ProjectManager.createProject(currentPathToDef, projectName, currentSignature);
		setCurrentProject(project);
	}

	/**
	 * Needs a current project, whose signature the dialog shows beside the received one.
	 */
	public final void promptForSignature() {
		signaturePrompted = true;
		DialogQueue.enqueue(ProjectChoiceDialog.newInstance(signature, currentProject.getSignature()));
	}

	public final void showDemoWelcome() {
		if (demoCreated) {
			DialogQueue.enqueue(new DemoProjectCreatedDialog());
			demoCreated = false;
		}
	}

	/**
	 * Applies both delay preferences and broadcasts completion, then posts a ToggleEvent saying
	 * whether the project's signature exactly equals the latest one received, false before any
	 * arrives.
	 */
	public final void onProjectInitialised(Project project) {
		
		refreshInterWriteDelay();
		refreshOpchReadDelay();
		ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE");


		boolean isCorrectDef = project.getSignature().equals(signature);
		EventBus.INSTANCE.post(new ToggleEvent(project, isCorrectDef));
	}

	/**
	 * The list is empty before any signature or when none matched, and then the no-projects dialog
	 * is queued.
	 */
	public final void showMatchingProjects() {
		if (matchedProjectNames.size() > 0) {
			DialogQueue.enqueue(ProjectListDialog.newInstance(matchedProjectNames, R.string.available_projects_matching_signature));
		}
		else {
			DialogQueue.enqueue(new NoSuitableProjectsDialog());
		}
	}

	/**
	 * Lists every name FileManager returns without reading or checking the projects.
	 */
	public static void showAvailableProjects() {
		List<String> projectNames = FileManager.INSTANCE.listProjects();
		DialogQueue.enqueue(ProjectListDialog.newInstance(projectNames, R.string.available_projects));
	}
}
