package com.elleren.project.persisted;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.definition.DefinitionParser;
import com.elleren.ecu.EcuSession;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;
import com.elleren.msq.MsqReader;
import com.elleren.notification.progress.ProgressReporter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

class DefinitionParseCallable implements Callable< EcuSession> 
{
	private String definitionFileName;
	final Project project;
	private String namespace;
	private ProgressReporter progressMonitor;

	DefinitionParseCallable(Project project, String definitionFileName, String namespace, ProgressReporter progressMonitor) {
		this.project = project;
		this.definitionFileName = definitionFileName;
		this.namespace = namespace;
		this.progressMonitor = progressMonitor;

	}
	@Override
	public EcuSession call() throws PackageManager.NameNotFoundException, FileException, IOException 
	{
		// Parse the firmware definition
		synchronized(project.mDefinitionLock) {
			AppPreferences settings = AppPreferences.INSTANCE;
			DefinitionParser parser = new DefinitionParser();
			progressMonitor.beginTask("Parsing " + definitionFileName);
			Log.d(Project.LOGTAG, "About to parse " + definitionFileName);
			EcuSession definition = parser.parse(definitionFileName, namespace, progressMonitor);

			Context context = ElleRenApplication.getAppContext();
			
			String packageName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			
			String iniAppVersion = definition.getPacketHeader();
			// A missing header, or one that differs from the app's versionName, makes the bundled
			// INI files be copied again. The project's INI is then promoted and the definition
			// parsed a second time.
			if ((iniAppVersion == null) || (!iniAppVersion.equals(versionName)))
			{
				Log.d(Project.LOGTAG, "DTA ini file version mismatch : " + versionName + " != " + iniAppVersion);
				
				// Copy the INI files from the assets
				FileManager.INSTANCE.copyAssets("ini", FileManager.INSTANCE.getIniDir());
				// Then force a promotion of the main ini file so that it takes effect in this session
				project.promoteDefinition("ini/" + project.getName() + ".ini");
				// Then parse the file once more
				definition = parser.parse(definitionFileName, namespace, progressMonitor);
			}
			// Only the main controller gets the Android sensor and custom definitions.
			if ("main".equals(namespace)) {
				// Parse the Android native sensor definition
				parser.parseDefinition(definition, "AndroidSensors.ini", null);
				parser.parseDefinition(definition, "custom.ini", null);
			}
			parser.attachMenu(definition);
			
			Log.d(Project.LOGTAG, "Parse complete " + definitionFileName);
			Log.d(Project.LOGTAG, definition.describe());

			// Computed variables are sorted and field offsets assigned before the daemon starts.
			// The session is returned already running.
			definition.sortComputedVariables();
			definition.assignFieldOffsets();
			
			// The project's saved tune, the file its MsqAutoSaver writes, comes back into the
			// session; without one the values stay as they are.
			try {
				InputStream tune = project.getMsqFile(namespace + ".msq");
				MsqReader.read(tune, definition);
				tune.close();
			} catch (FileNotFoundException e) {
				Log.d(Project.LOGTAG, "No saved tune for " + namespace);
			}

			definition.startDaemon();
			Log.d(Project.LOGTAG, definition.describe());

			progressMonitor.done();
			return definition;
		}
	}
}
