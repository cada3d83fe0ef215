/*
 * Holds the process-wide objects in static fields, filled once in onCreate, and gives static
 * access to them. Commands reach the ECU through postMessage, which uses whichever Handler was set
 * last. Background work runs on one shared cached thread pool.
 */
package com.elleren;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elleren.command.Command;
import com.elleren.file_io.FileManager;
import com.elleren.notification.ConnectionStatus;
import com.elleren.notification.ConnectionStatusImpl;
import com.elleren.project.ProjectManager;
import com.elleren.project.persisted.Project;
import com.elleren.util.DaemonThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: keeps the app context, the connection status container, the project manager
 * and the handler that runs ECU commands, and loads the initial project at start.
 */
public class ElleRenApplication extends Application {

	private static ElleRenApplication instance;
	private static long startTime;
	private static ConnectionStatus dataContainer;
	private static ProjectManager projectManager;
	private static Handler messageHandler;
	private static boolean initialised;
	/**
	 * A cached pool reuses idle threads and creates new ones as needed; its threads come from
	 * DaemonThreadFactory.
	 */
	private static final Executor executor = Executors.newCachedThreadPool(new DaemonThreadFactory());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startTime = System.currentTimeMillis();
		dataContainer = new ConnectionStatusImpl();
		projectManager = new ProjectManager();
		// The status container and the project manager exist before the initial project loads.
		projectManager.loadInitialProject();
		FileManager.refreshDropboxState();
		// This is set only after every startup step above has run.
		initialised = true;
	}

	public static Context getAppContext() {
		// Needs onCreate to have run, since instance is null before that.
		return instance.getApplicationContext();
	}

	public static Context getInstance() {
		return instance;
	}

	public static long getStartTime() {
		return startTime;
	}

	public static Executor getExecutor() {
		return executor;
	}

	public static ConnectionStatus getDataContainer() {
		return dataContainer;
	}

	public static ProjectManager getProjectManager() {
		return projectManager;
	}

	/**
	 * The current project, or null before one is set.
	 */
	public static Project getProject() {
		return projectManager.getCurrentProject();
	}

	public static void showPreviouslyLoadedNotification() {
		Project project = getProject();
		if (project != null) {
			project.createPreviouslyLoadedNotification();
		}
	}

	public static boolean isInitialised() {
		return initialised;
	}

	public static void setInitialised(boolean value) {
		initialised = value;
	}

	public static void setMessageHandler(Handler handler) {
		messageHandler = handler;
	}

	/**
	 * Hands the command to the handler that runs ECU commands; dropped while there is none.
	 */
	public static void postMessage(Command command) {
		// The field is read once, so a concurrent setMessageHandler(null) cannot slip in between
		// the null check and the send.
		Handler handler = messageHandler;
		if (handler != null) {
			// what is 0 and the command travels as obj. It runs on the thread of the handler's
			// Looper.
			Message.obtain(handler, 0, command).sendToTarget();
		}
	}

	public static void sendBroadcastAction(String action) {
		instance.sendBroadcast(new Intent(action));
	}
}
