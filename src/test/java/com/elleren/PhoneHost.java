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

import com.elleren.comms.service.CommService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Gives the lazily loaded app what a phone has before it starts: external storage mounted, holding
 * the ini files the app copies there once per process (tests share a process, each with fresh
 * storage), a Wi-Fi DHCP lease, and the system's part of binding CommService. Used with
 * @LazyApplication(ON).
 */
public final class PhoneHost {

	private PhoneHost() {
	}

	public static Application start() {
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
}
