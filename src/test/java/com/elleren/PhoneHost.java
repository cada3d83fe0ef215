package com.elleren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.dropbox.sync.android.DbxAccountManager;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Map;

/**
 * Starts the lazily loaded app as a new process on a phone: Robolectric runs every test in one
 * process, so the app's singletons are put back to their first state and the ini files, which the
 * process's first DefinitionManager copies to storage, are put on this test's fresh storage. It
 * also gives external storage mounted, a Wi-Fi DHCP lease, and the system's part of binding
 * CommService. Used with @LazyApplication(ON).
 */
public final class PhoneHost {

	private PhoneHost() {
	}

	public static Application start() {
		forgetEarlierProcess();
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
		CommService service = Robolectric.buildService(CommService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommService.class), service.onBind(bind));
		return app;
	}

	/** The manifest's MAIN/LAUNCHER activity. */
	public static Intent launcherIntent(Application app) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		return intent.setClassName(app, info.activityInfo.name);
	}

	private static void forgetEarlierProcess() {
		if (ElleRenApplication.getInstance() == null) {
			return; // the first app of this process: its singletons are not made yet
		}
		try {
			((Map<?, ?>) field(EventBus.class, "listenersByType").get(EventBus.INSTANCE)).clear();
			((Collection<?>) field(DialogQueue.class, "pending").get(DialogQueue.INSTANCE)).clear();
			((Map<?, ?>) field(DefinitionManager.class, "definitions").get(DefinitionManager.INSTANCE)).clear();
			((Collection<?>) field(ProgressNotifier.class, "pendingMonitors").get(ProgressNotifier.INSTANCE)).clear();
			for (String name : new String[] {"currentMonitor", "currentBanner", "currentView"}) {
				field(ProgressNotifier.class, name).set(ProgressNotifier.INSTANCE, null);
			}
			field(DebugLog.class, "instance").set(null, null);
			field(MdlLogFile.class, "logFile").set(null, null);
			field(DbxAccountManager.class, "instance").set(null, null);
			field(DropBox.class, "mSyncStarted").set(null, false);
			field(DropBox.class, "mDbxAcctMgr").set(DropBox.INSTANCE, null);
			field(DropBox.class, "mDBFS").set(DropBox.INSTANCE, null);
			field(DropBox.class, "mCurrentState").set(DropBox.INSTANCE, SyncState.UNAVAILABLE);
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
