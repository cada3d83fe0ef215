package com.elleren.project.persisted;

import android.util.Log;

import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.VariableInfo;
import com.elleren.h.lookup.EcuDefinitionRegistry;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileLengthInputStream;
import com.elleren.file_io.FileManager;
import com.elleren.ini.CommandParser;
import com.elleren.ini.IniFileInfo;
import com.elleren.notification.ProgressNotifier;
import com.elleren.notification.progress.ProgressReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Project {

	private String mProjectName = "default";
	private final int version = Version.PROJECT_HIERARCHY_VERSION;
	private final ECUSpecifics mECUSpecifics;
	/**
	 * Held by every definition parse, so parses of this project never overlap.
	 */
	transient Object mDefinitionLock = new Object();
	private transient volatile State mState = State.INVALID;
	transient EcuDefinitionRegistry mECUDefinitionProvider;
	/**
	 * Persisted. Each entry's label names an INI file, and its CAN channel is used as the
	 * namespace.
	 */
	List<VariableInfo> mCanDevices;
	private int mMainControllerCanId;
	/** Persisted: the name of the INI file last promoted to this project's definition. */
	private String mMatchedDefinitionFileName;
	private transient boolean mCanDevicesChanged;
	public static final String PROJECT_ROOT = "Projects";
	static final String LOGTAG = Project.class.getName();


	
	Project() {
		this("NONAME","no_signature");
	}


	public Project( String projectName, String signature) {
		this.mProjectName = projectName;
		mECUSpecifics = new ECUSpecifics(this, signature);
		mCanDevices = new ArrayList<VariableInfo>();
		mMainControllerCanId = 0;
	}


	public Project versionUpgrade() {
		return this;
	}

	/**
	 * Promote a previously parsed INI file to the project-specific definition.
	 * @param absoluteIniFileName
	 */
	public synchronized void promoteDefinition(String absoluteIniFileName) {
		Log.d(LOGTAG, "Promoting INI " + absoluteIniFileName);
		try {
			// Promote the INI file
			FileManager.INSTANCE.promoteToProject(absoluteIniFileName, mProjectName);		
			mMatchedDefinitionFileName = new File(absoluteIniFileName).getName();
		} catch (FileException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Checks if the project has a definition (firmware.ini) or not.
	 * 
	 * @return true if exists, false otherwise
	 */
	private boolean hasDefinitionFile(){
		return getINIFileInfo() != null;
	}


	public ECUSpecifics getECUSpecifics() {
		return mECUSpecifics;
	}


	public String getName() {
		return mProjectName;
	}


	@Override
	public String toString() {
		return "Project [mECUSpecifics=" + mECUSpecifics + ", mProjectName="
				+ mProjectName + "]";
	}


	public synchronized String getSignature() {
		return mECUSpecifics.getSignature();
	}


	/**
	 * Loads the info of the project's firmware.ini file.
	 * 
	 * @return the file info
	 */
	private IniFileInfo getINIFileInfo(){		
		IniFileInfo ini_file_info = null;
		String sdDir = String.format("%s/%s/%s", PROJECT_ROOT, getName(),"firmware.ini"); 
		CommandParser iniCommands = new CommandParser();
		//load ini_file
		ini_file_info = iniCommands.loadIniFile(sdDir);

		return ini_file_info;

	}





	public String getMatchedDefinitionFileName() {
		return mMatchedDefinitionFileName;
	}


	/**
	 * While INVALID, nothing happens until Projects/<name>/firmware.ini can be loaded. Otherwise
	 * it starts the parses in the background and returns; the state becomes VALID later.
	 */
	public synchronized void initialise() {
		mCanDevicesChanged = false;
		// If previous state is invalid, don't initialise unless there is a definition file
		if (mState == State.INVALID && !hasDefinitionFile()) {
			Log.d(LOGTAG, "aborting initialise() because definition file not available yet");
		}
		else {
			setState(State.INITIALISING);			


			synchronized (mState) {
				// check we are still initialising, not already invalidated or reloaded
				if (mState == State.INITIALISING) {

					ProgressReporter progressMonitor = ProgressNotifier.INSTANCE.createProgressMonitor();
					progressMonitor.beginTask("Initialising project " + getName());

					setState(State.LOADING_DEFINITION);
					// Flags go to the preferences before parsing starts, so they take effect for
					// this load.
					settingsToPrefs(); // flush settings from the project to the prefs to take effect.
					// (e.g. when reloading a project which is active)
					ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_START");
					// A single thread runs the parses one after another: the main definition
					// first, then the CAN devices in list order.
					ExecutorService service = Executors.newSingleThreadExecutor();
					ProgressReporter comPortProgressMonitor = progressMonitor.createChild();
					final Future<EcuSession> future = service.submit(new DefinitionParseCallable(this, "firmware.ini","main", comPortProgressMonitor));
					final List<Future<EcuSession>> list = new ArrayList<Future<EcuSession>>();
					// A fresh registry replaces the previous one before the waiter thread fills
					// it.
					final EcuDefinitionRegistry registry = mECUDefinitionProvider = new EcuDefinitionRegistry();
					for (VariableInfo varInfo : mCanDevices) {
						ProgressReporter canPortProgressMonitor = progressMonitor.createChild();
						String ini = varInfo.getLabel();
						String intf = varInfo.getCanChannel();
						Future<EcuSession> future2 = service.submit(new DefinitionParseCallable(this, ini, intf, canPortProgressMonitor));
						list.add(future2);
					}
					// Don't forget to shutdown the service
					service.shutdown();			

					// Spawn a thread to wait for the results of parses
					new Thread(new Runnable() {

						// Waits off the calling thread, so initialise() returns while parses are
						// still running.
						@Override
						public void run() {
							final List<EcuSession> sessions = new ArrayList<EcuSession>();
							// Wait until all the tasks are done
							while (!service.isTerminated()) {
								try {
									// Loops on each 60-second timeout or interrupt until
									// termination.
									service.awaitTermination(60, TimeUnit.SECONDS);
								} catch (InterruptedException e) {
									// keep waiting until the service has terminated
								}
							}
							try {
								// Retrieve the results 
								sessions.add(future.get());
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
							// The CAN sessions, in the order they were submitted.
							Iterator<Future<EcuSession>> it = list.iterator();
							while (it.hasNext()) {
								try {
									EcuSession session = it.next().get();
									// CAN sessions take their running and communication state from
									// the main session.
									session.setRunning(future.get().isRunning());
									session.setCommState(future.get().getCommState());
									sessions.add(session);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								} 
							}

							// Reached once every result has been fetched, whether or not each
							// parse succeeded; failures are only printed. The sessions are kept only
							// if no invalidate() or newer initialise() came since.
							synchronized (Project.this) {
								if (mECUDefinitionProvider == registry && mState == State.LOADING_DEFINITION) {
									for (EcuSession session : sessions) {
										registry.addDefinition(session);
									}
									setState(State.VALID);
								} else {
									for (EcuSession session : sessions) {
										session.stopDaemon();
									}
								}
							}
							progressMonitor.done();
						}

					}).start();
				}
			}

		}
	}


	public synchronized boolean isInitialisingOrLoading() {
		return (mState == State.INITIALISING || mState == State.LOADING_DEFINITION);
	}


	public synchronized void invalidate() {
		if (mECUDefinitionProvider != null) {
			for (EcuSession ecuDefinition : mECUDefinitionProvider.getDefinitions()) {
				ecuDefinition.stopDaemon();

			}
		}
		setState(State.INVALID);

	}


	/**
	 * Every transition to VALID notifies the project manager.
	 */
	final synchronized void setState(State state) {
		Log.d(LOGTAG, "Setting project state to " + state.toString());
		mState = state;
		if (mState == State.VALID) {
			ElleRenApplication.getProjectManager().onProjectInitialised(this);
		}
	}


	public synchronized State getState() {
		return mState;
	}


	/**
	 * Raises the project initialised event again if the project is already valid.
	 */
	public synchronized void scheduleProjectInitialisedEvent() {
		// Only a VALID project raises the event; other states do nothing.
		if ( mState == State.VALID) {
			ElleRenApplication.getProjectManager().onProjectInitialised(this);
		}				
	}


	/**
	 * Uses the same two fields as equals(): the name and the ECU signature.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mProjectName == null) ? 0 : mProjectName.hashCode());
		result = prime * result + ((mECUSpecifics.getSignature() == null) ? 0 : mECUSpecifics.getSignature().hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		Project other = (Project) obj;
		if (mProjectName == null) {
			if (other.mProjectName != null)
				return false;
		} else if (!mProjectName.equals(other.mProjectName))
			return false;
		if (mECUSpecifics.getSignature() == null) {
			if (other.mECUSpecifics.getSignature() != null)
				return false;
		} else if (!mECUSpecifics.getSignature().equals(other.mECUSpecifics.getSignature()))
			return false;
		return true;
	}


	/**
	 * copy the project settings to the prefs
	 */
	public void settingsToPrefs() {
		AppPreferences.INSTANCE.putEcuSettings(mECUSpecifics.getFlags());
	}



	/**
	 * take the project settings from the preferences,
	 * reinitialise and save the project
	 */
	public void settingsFromPrefs() {
		// Order matters: store the flags, stop the current sessions, reinitialise, then save. A
		// failed save is ignored.
		mECUSpecifics.setFlags(AppPreferences.INSTANCE.getEcuSettings());
		invalidate();
		initialise();
		try {
			ElleRenApplication.getProjectManager().saveProject(this);
		} catch (IOException e) {
		}
	}



	/**
	 * Open a reader for a dashboard file
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 */
	public Reader getDashboardReader(String fileName) throws FileNotFoundException {
		return FileManager.INSTANCE.createReader(getDashboardFile(fileName));
	}

	/**
	 * Opens an input stream to a file in the project's inc folder
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 */
	public InputStream getIncFile(String fileName) throws FileNotFoundException {
		return getProjectSubdirectoryFile("inc", fileName);
	}

	/**
	 * Opens an input stream to a file in the project's dashboards folder
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 */
	public InputStream getDashboardFile(String fileName) throws FileNotFoundException {
		return getProjectSubdirectoryFile("dashboards", fileName);
	}

	/**
	 * Opens an input stream to an msq file in the project's folder, where msq files are written
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 */
	public InputStream getMsqFile(String fileName) throws FileNotFoundException {
		String sdDir = String.format("%s/%s/%s", PROJECT_ROOT, getName(), new File(fileName).getName());
		return FileManager.INSTANCE.openInputStream(sdDir);
	}


	/**
	 * Get a stream to a definition file, first looking in the project,
	 * then if not found look for the file globally.
	 * @param defName
	 * @return
	 */
	public FileLengthInputStream getProjectDefinitionFile(String defName) {
		String sdDir = String.format("%s/%s/%s", PROJECT_ROOT, getName(), defName);
		FileLengthInputStream inputStream = null; 
		try {
			inputStream = FileManager.INSTANCE.openInputStream(sdDir);
		} catch (FileNotFoundException e) {
			inputStream = null;						
		}
		// The project folder takes precedence over the global ini folder. Returns null when
		// neither has the file.
		return (inputStream != null) ? inputStream : getCommonDefinitionFile(defName);
	}


	/**
	 * get a definition file located in the global dir
	 * @param defName
	 * @return
	 */
	private static FileLengthInputStream getCommonDefinitionFile(String defName) {
		String sdDir = String.format("ini/%s", defName);
		FileLengthInputStream inputStream = null; 
		try {
			inputStream = FileManager.INSTANCE.openInputStream(sdDir);
		} catch (FileNotFoundException e) {
			inputStream = null;						
		}
		return inputStream;
	}

	/**
	 * Opens an input stream to a file in the project sub folder
	 * @param subDirectory
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 */
	private InputStream getProjectSubdirectoryFile(String subDirectory, String fileName) throws FileNotFoundException {
		// For example, Projects/<name>/inc/throttlefactor.inc.
		String sdDir = String.format("%s/%s/" + subDirectory + "/%s", PROJECT_ROOT, getName(), fileName); 
		InputStream inputStream = FileManager.INSTANCE.openInputStream(sdDir);
		return inputStream;

	}


	/**
	 * Load from inc file into array
	 * @param fileName
	 * @param array
	 * @param length
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public void loadArrayFromIncFile(String fileName, int[] array, int length) throws FileNotFoundException, UnsupportedEncodingException
	{
		String sdDir = String.format("%s/%s/inc/%s", PROJECT_ROOT, getName(), fileName); 
		FileManager.INSTANCE.readIntLines(sdDir, array, length);
	}


	/**
	 * Get the OutputStream to a file in the inc sub-folder
	 * @param fileName
	 * @return
	 */
	public OutputStream getIncFileWriter(String fileName) {
		// Returns null if the stream cannot be created.
		OutputStream f = null;
		try {
			f = FileManager.INSTANCE.createProjectFileStream(getName(),"inc",fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return f;
	}


	/**
	 * Get msq directory, create if doesnt exist
	 * 
	 * @return
	 */
	public File getMsqDirectory(){
		String sdDir = String.format("%s/%s", PROJECT_ROOT, getName()); 
		File d = FileManager.INSTANCE.getOrCreateDir(sdDir);
		return d;
	}


	/**
	 * get Log directory, create it if required
	 * @return
	 */
	public File getLogDirectory() {
		String sdDir = String.format("%s/%s/%s", PROJECT_ROOT, getName(),"logs"); 
		File logDir = FileManager.INSTANCE.getOrCreateDir(sdDir);
		return logDir;
	}


	/** 
	 * Used to check if the current tune should be uploaded.
	 * 
	 * @return false
	 */
	public boolean currentTuneFileExists() {
		return false;
	}

	public void informTuneHasChanged() {
	}

	public void setCanDevices(List<VariableInfo> canDevices) {
		mCanDevices = canDevices;
		// Cleared again by initialise().
		mCanDevicesChanged = true;
	}


	public List<VariableInfo> getCanDevices() {
		return mCanDevices;
	}

	public boolean canDevicesHaveChanged() {
		return mCanDevicesChanged;
	}
	

	public int getMainControllerCanID() {
		return mMainControllerCanId;
	}

	public void setMainControllerCanID(int mainControllerCanID) {
		this.mMainControllerCanId = mainControllerCanID;
	}
	
	/**
	 * Reports through a progress monitor that the project has been loaded.
	 */
	public void createPreviouslyLoadedNotification() {
		Log.d(LOGTAG,"createPreviouslyLoadedNotification");

		ProgressReporter progressMonitor = ProgressNotifier.INSTANCE.createProgressMonitor();
		progressMonitor.beginTask("Loaded project " + getName());
		
		progressMonitor.done();
		
	}


	public EcuDefinitionRegistry getECUDefinitionProvider() {
		return mECUDefinitionProvider;
	}


	/**
	 * Defines the possible operating states of a project
	 */
	public enum State
	{
		/**
		 * The project is invalid and has not yet been assigned a valid definition.
		 */
		INVALID,
		/** 
		 * The project is initialising
		 */
		INITIALISING,
		/**
		 * We are actively waiting for or parsing the firmware.ini file to create the definition
		 */
		LOADING_DEFINITION,
		/**
		 * The project is valid and fully initialised
		 */
		VALID;
	}

}
