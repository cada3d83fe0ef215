/*
 * Test helper shared by the project and feature tests. It starts the app through PhoneHost, opens
 * the dashboard, connects it, answers queued dialogs, and runs any msq saves that Robolectric has
 * recorded. connect and dialog need a dashboard from dashboard(), which in turn needs the app
 * started. dialog and top find the shown dialog fragment by the tag "fragment" in the activity's
 * support fragment manager. get and set reach private fields by reflection for tests that read or
 * seed them.
 */
package com.elleren.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dtadroid.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.PhoneHost;
import com.elleren.msq.MsqSaveIntentService;
import com.elleren.project.dialogs.TuneMismatchDialog;
import com.elleren.project.persisted.Project;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app (see PhoneHost) and drives it as a user would: ECU stand-in, dashboard, dialogs.
 */
public final class AppStart {

	private AppStart() {
	}

	public static Application start() throws Exception {
		return PhoneHost.start();
	}

	/** Starts the app and waits until its initial project has been parsed. */
	public static Application startWithProject() throws Exception {
		Application app = start();
		PhoneHost.await(() -> ElleRenApplication.getProject().getState() == Project.State.VALID);
		return app;
	}

	/**
	 * Connects the dashboard to the ECU stand-in, takes the ECU's tune into the project when the two
	 * differ, and waits until the connection is up.
	 */
	public static void connect(DashboardActivity dashboard) throws InterruptedException {
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		// connect expects a TuneMismatchDialog, so it suits only an ECU whose tune differs from
		// the project's.
		dialog(dashboard, TuneMismatchDialog.class).getView().findViewById(R.id.update_project).performClick();
		PhoneHost.await(() -> ElleRenApplication.getDataContainer().getStatusText().equals("Connected"));
	}

	/** Runs the msq save service for each save the app asked for; gives how many there were. */
	public static int runMsqSaves(Application app) {
		int saves = 0;
		Intent intent;
		// Each call takes one recorded service start, so the loop drains the list; starts of other
		// services are consumed without being counted.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(MsqSaveIntentService.class.getName())) {
				// handleIntent runs the save on the test thread, so the .msq exists by the time
				// this returns.
				Robolectric.buildIntentService(MsqSaveIntentService.class, intent).create().handleIntent();
				saves++;
			}
		}
		return saves;
	}

	/** A file under the app's storage folder DTADroid. */
	public static File file(String path) {
		// For example, file("Projects/DTA/firmware.ini") is DTADroid/Projects/DTA/firmware.ini
		// under the public external storage root.
		return new File(Environment.getExternalStoragePublicDirectory(""), "DTADroid/" + path);
	}

	/** The dashboard, the activity the launcher opens, once its options menu has been made. */
	public static DashboardActivity dashboard() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// 100 ms of main looper time lets the options menu and the first posted work run before
		// frames are paused.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// From now on frames come only as the clock is moved: an idle would never end while the
		// connection icon's looping animation asks for frames that move the clock.
		ShadowChoreographer.setPaused(true);
		return dashboard;
	}

	/** Waits for the queued dialog of the given type to show in the activity. */
	public static <T extends Fragment> T dialog(Activity activity, Class<T> type) throws InterruptedException {
		PhoneHost.await(() -> type.isInstance(top(activity)));
		return type.cast(top(activity));
	}

	/** Clicks the list item of the dialog (its ListView R.id.list) that shows the text. */
	public static void clickItem(DialogFragment dialog, String text) {
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched with equals against the adapter's objects, so this works only when
			// those objects are the strings shown.
			if (text.equals(list.getAdapter().getItem(i))) {
				// A null view is passed, and the position also serves as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	static Fragment top(Activity activity) {
		// Casts to SherlockFragmentActivity, so it only works with activities of that kind; it
		// gives null when no fragment has the tag.
		return ((SherlockFragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment");
	}

	static Object get(Object target, String name) throws Exception {
		// getDeclaredField searches only the runtime class, not its superclasses, so get cannot
		// reach inherited fields; set takes the declaring class for that case.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
