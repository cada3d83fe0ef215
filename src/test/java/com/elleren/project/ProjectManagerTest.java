/*
 * Tests which project the app loads on start. The first test checks that a first start writes the
 * DTA demo project, with its elleren.project JSON and firmware.ini, and shows the demo welcome. A
 * second project is then saved and chosen from the project list, and calling onCreate again
 * reloads that one and shows no welcome. The second test sets LAST_PROJECT to a name with no
 * project file, and then to one whose file is broken JSON, and checks that both cases fall back to
 * DTA.
 */
package com.elleren.project;

import static com.elleren.PhoneHost.await;
import static com.elleren.project.AppStart.dialog;
import static com.elleren.project.AppStart.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.dialog.DialogQueue;
import com.elleren.project.dialogs.DemoProjectCreatedDialog;
import com.elleren.project.dialogs.ProjectListDialog;
import com.elleren.project.persisted.Project;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProjectManagerTest {

	@Test
	public void firstStartMakesDemoProjectAndListLoadsAnotherWhichNextStartReloads() throws Exception {
		Application app = AppStart.startWithProject();
		// The saved project file is JSON whose mProjectName key holds the project name.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(file("Projects/DTA/elleren.project").toPath())));
		assertEquals("DTA", saved.getString("mProjectName"));
		assertTrue(file("Projects/DTA/firmware.ini").isFile());

		DashboardActivity dashboard = AppStart.dashboard();
		DemoProjectCreatedDialog welcome = dialog(dashboard, DemoProjectCreatedDialog.class);
		((AlertDialog) welcome.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Project other = new Project("Other", "DTA");
		// The new project takes the bundled ini/DTA.ini as its definition before it is saved, so
		// it can be loaded from the list.
		other.promoteDefinition("ini/DTA.ini");
		ProjectManager.saveProject(other);
		shadowOf(dashboard).clickMenuItem(R.id.project_load);
		ProjectListDialog list = dialog(dashboard, ProjectListDialog.class);
		AppStart.clickItem(list, "Other");
		await(() -> ElleRenApplication.getProject().getName().equals("Other")
				&& ElleRenApplication.getProject().getState() == Project.State.VALID);

		// Calling onCreate again repeats start-up on the same Application, which must reload the
		// last chosen project.
		app.onCreate();
		assertEquals("Other", ElleRenApplication.getProject().getName());
		// With a project other than the demo loaded, showDemoWelcome shows nothing: after the
		// looper idles, no fragment carries the tag on the dashboard.
		ElleRenApplication.getProjectManager().showDemoWelcome();
		ShadowLooper.idleMainLooper();
		assertNull(AppStart.top(dashboard));

		// a project never initialised can be torn down too
		Project fresh = new Project("Fresh", "DTA");
		// invalidate on a project that was never initialised must not throw, and it leaves the
		// project INVALID.
		fresh.invalidate();
		assertEquals(Project.State.INVALID, fresh.getState());
	}

	@Test
	public void lastProjectWhoseFileIsGoneFallsBackToDemoProjectOnDisk() throws Exception {
		Application app = AppStart.startWithProject();
		// Names a project that has no file on disk.
		AppPreferences.putString("LAST_PROJECT", "Gone");
		app.onCreate();
		assertEquals("DTA", ElleRenApplication.getProject().getName());
		ElleRenApplication.getProjectManager().showDemoWelcome();
		// The dialog queue's private pending queue is read to show that the fallback queued no
		// welcome.
		assertTrue(((Queue<?>) AppStart.get(DialogQueue.INSTANCE, "pending")).isEmpty());

		// a last project whose file is not valid JSON falls back the same way
		File broken = file("Projects/Broken/elleren.project");
		broken.getParentFile().mkdirs();
		// The JSON stops after its first member, so parsing fails.
		Files.write(broken.toPath(), "{\"mProjectName\": \"Broken\",".getBytes());
		AppPreferences.putString("LAST_PROJECT", "Broken");
		app.onCreate();
		assertEquals("DTA", ElleRenApplication.getProject().getName());
	}
}
