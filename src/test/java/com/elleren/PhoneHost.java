package com.elleren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.dropbox.sync.android.DbxAccountManager;
import com.dtadroid.R;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.comms.service.CommService;
import com.elleren.datalog.MdlLogFile;
import com.elleren.dialog.DialogQueue;
import com.elleren.event.EventBus;
import com.elleren.file_io.DropBox;
import com.elleren.file_io.SyncState;
import com.elleren.log.DebugLog;
import com.elleren.notification.ProgressNotifier;
import com.elleren.project.DefinitionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.EcuStandIn;

/**
 * Starts the lazily loaded app as a new process on a phone: Robolectric runs every test in one
 * process, so the app's singletons are put back to their first state and the ini files, which the
 * process's first DefinitionManager copies to storage, are put on this test's fresh storage. It
 * also gives external storage mounted, a Wi-Fi DHCP lease, and the system's part of binding
 * CommService. Used with @LazyApplication(ON). ecu() adds the ECU stand-in on 127.0.0.1.
 */
public final class PhoneHost {

	/** The CommService of the app started last: a new process ends it. */
	private static ServiceController<CommService> service;

	private PhoneHost() {
	}

	public static Application start() {
		boolean earlier = ElleRenApplication.getInstance() != null;
		if (earlier) {
			if (service != null) {
				endEarlierService();
			}
			forgetEarlierProcess();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File iniDir = new File(Environment.getExternalStoragePublicDirectory(""), "DTADroid/ini");
		iniDir.mkdirs();
		for (File ini : new File("src/main/assets/ini").listFiles()) {
			try {
				Files.copy(ini.toPath(), new File(iniDir, ini.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		Intent bind = new Intent(app, CommService.class);
		service = Robolectric.buildService(CommService.class, bind).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommService.class), service.get().onBind(bind));
		if (earlier) {
			setField(ConnectionFactory.class, "connectivityManager", ConnectionFactory.INSTANCE, app.getSystemService(Context.CONNECTIVITY_SERVICE));
			((Map<?, ?>) getField(ConnectionFactory.class, "connectionCache", ConnectionFactory.INSTANCE)).clear();
		}
		return app;
	}

	/** Starts the ECU stand-in for the demo ini on a free port and points the app's TCP link at it. */
	public static EcuStandIn ecu() throws IOException {
		EcuStandIn ecu = new EcuStandIn(new File("src/main/assets/ini/DTA.ini"));
		useTcp(ecu.start(0));
		return ecu;
	}

	/** The phone on Wi-Fi, and the app's connection settings naming TCP to 127.0.0.1 on the port. */
	public static void useTcp(int port) {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppPreferences.putStringByResId(R.string.prefkey_connection_type, "WIFI");
		AppPreferences.putStringByResId(R.string.prefkey_ECU_address, "127.0.0.1");
		AppPreferences.putStringByResId(R.string.prefkey_ECU_port, String.valueOf(port));
	}

	/** The manifest's MAIN/LAUNCHER activity. */
	public static Intent launcherIntent(Application app) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		return intent.setClassName(app, info.activityInfo.name);
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void await(BooleanSupplier condition) {
		await(condition, 30000);
	}

	/**
	 * Runs the main looper, its clock moving on with (about twice) real time, until the condition
	 * holds: the app's link to the ECU runs on its own threads. Fails after ms of real time.
	 */
	public static void await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Ends the earlier app's link to its ECU, so that its threads post nothing to this test. */
	private static void endEarlierService() {
		try {
			service.destroy();
		} catch (IllegalArgumentException receiverOfAnEarlierTest) {
			// Robolectric has already forgotten the receivers the earlier test registered
		}
	}

	/** Only once an app has run in this process: before that its singletons are not made yet. */
	private static void forgetEarlierProcess() {
		((Map<?, ?>) getField(EventBus.class, "listenersByType", EventBus.INSTANCE)).clear();
		((Collection<?>) getField(DialogQueue.class, "pending", DialogQueue.INSTANCE)).clear();
		((Map<?, ?>) getField(DefinitionManager.class, "definitions", DefinitionManager.INSTANCE)).clear();
		((Collection<?>) getField(ProgressNotifier.class, "pendingMonitors", ProgressNotifier.INSTANCE)).clear();
		for (String name : new String[] {"currentMonitor", "currentBanner", "currentView"}) {
			setField(ProgressNotifier.class, name, ProgressNotifier.INSTANCE, null);
		}
		setField(DebugLog.class, "instance", null, null);
		setField(MdlLogFile.class, "logFile", null, null);
		setField(DbxAccountManager.class, "instance", null, null);
		setField(DropBox.class, "mSyncStarted", null, false);
		setField(DropBox.class, "mDbxAcctMgr", DropBox.INSTANCE, null);
		setField(DropBox.class, "mDBFS", DropBox.INSTANCE, null);
		setField(DropBox.class, "mCurrentState", DropBox.INSTANCE, SyncState.UNAVAILABLE);
	}

	private static Object getField(Class<?> type, String name, Object target) {
		try {
			return field(type, name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setField(Class<?> type, String name, Object target, Object value) {
		try {
			field(type, name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
