/*
 * Tests how the project's tune and the ECU's are brought into line on connect, and when tune
 * changes are saved as .msq files. Each test starts the app with a project, starts an ECU through
 * PhoneHost.ecu() that the @After method stops, and opens the dashboard. The connect menu item
 * toggles the link: one click connects and the next disconnects. runMsqSaves counts the
 * save-service starts recorded since its last call, which is how the tests see whether a save was
 * asked for.
 */
package com.elleren.project;

import static com.elleren.PhoneHost.await;
import static com.elleren.project.AppStart.dialog;
import static com.elleren.project.AppStart.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dtadroid.R;
import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.ecu.EcuSession;
import com.elleren.notification.ConnectionStatus;
import com.elleren.project.dialogs.TuneMismatchDialog;
import com.elleren.project.persisted.Project;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.EcuStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProjectSyncerTest {

	private EcuStandIn ecu;

	@After
	public void stop() {
		if (ecu != null) {
			ecu.stop();
		}
	}

	/** The project's tune of an ECU page; the app keeps its own values after the ECU's bytes. */
	private static byte[] tune(EcuSession session, int page) {
		// The backup row has the ECU page's length, as shown when the backup is found equal to
		// ecu.page(0).
		return Arrays.copyOf(session.getPageData()[page], session.getPageBackup()[page].length);
	}

	@Test
	public void differingTuneIsTakenFromEcuOrWrittenToItAndChangesAreSavedWhenQuiet() throws Exception {
		Application app = AppStart.startWithProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		ConnectionStatus status = ElleRenApplication.getDataContainer();
		EcuSession session = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();

		shadowOf(dashboard).clickMenuItem(R.id.connect);
		TuneMismatchDialog mismatch = dialog(dashboard, TuneMismatchDialog.class);
		// At the dialog, the backup already holds the bytes read from the ECU while the live data
		// still differs, so the choice below decides which side wins.
		assertArrayEquals(ecu.page(0), session.getPageBackup()[0]);
		assertFalse(Arrays.equals(ecu.page(0), session.getPageData()[0]));
		mismatch.getView().findViewById(R.id.update_project).performClick();
		await(() -> status.getStatusText().equals("Connected"));
		for (int page = 0; page < session.getPageCount(); page++) {
			assertArrayEquals(ecu.page(page), tune(session, page));
		}
		// Taking the ECU's tune counts as a change, so exactly one save has been asked for.
		assertEquals(1, AppStart.runMsqSaves(app));
		String msq = session.getProject().name + ".msq";
		assertTrue(file("Projects/DTA/" + msq).isFile());

		shadowOf(dashboard).clickMenuItem(R.id.connect);
		await(() -> status.getStatusText().equals("Disconnected"));
		// The file is deleted so that the next check sees a fresh save.
		file("Projects/DTA/" + msq).delete();
		// One byte is changed directly and saveProject is called, which marks the tune as changed
		// while disconnected.
		session.getPageData()[0][0]++;
		session.saveProject();
		// No save is asked for at 19 s and one is asked for at 20 s, so the save comes 20 s after
		// the change.
		ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
		assertEquals(0, AppStart.runMsqSaves(app));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, AppStart.runMsqSaves(app));
		assertTrue(file("Projects/DTA/" + msq).isFile());

		shadowOf(dashboard).clickMenuItem(R.id.connect);
		// This time the project's tune is kept and written to the ECU, so every ECU page must end
		// up equal to the project's.
		dialog(dashboard, TuneMismatchDialog.class).getView().findViewById(R.id.update_ecu).performClick();
		await(() -> status.getStatusText().equals("Connected"));
		for (int page = 0; page < session.getPageCount(); page++) {
			assertArrayEquals(tune(session, page), ecu.page(page));
		}
	}

	@Test
	public void loadTuneSetsTheSessionAndAConnectedEcu() throws Exception {
		AppStart.startWithProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		EcuSession session = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
		AppStart.connect(dashboard);
		File msq = file("Projects/DTA/mytune.msq");
		// A hand-written msq with only two constants in page 0.
		Files.write(msq.toPath(), ("<msq><page number=\"0\"><constant name=\"reqFuel\">6.6</constant>"
				+ "<constant name=\"tpsMax\">555.0</constant></page></msq>").getBytes("ISO-8859-1"));

		shadowOf(dashboard).clickMenuItem(R.id.load_tune);
		// The chooser's result is handed back with the path in the file_path extra.
		shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("file_path", msq.getAbsolutePath()));
		// The values are in the session at once; only the ECU's copy needs the await below.
		assertEquals(6.6f, session.findChannel("reqFuel").getValue(), 0.01f);
		assertEquals(555f, session.findChannel("tpsMax").getValue(), 0f);
		// The loaded tune is then sent to the connected ECU, at least page 0.
		await(() -> Arrays.equals(ecu.page(0), tune(session, 0)));
	}

	/** A start parses the project afresh, as initialise does here: its pages come from the saved tune. */
	@Test
	public void savedTuneIsTheProjectsTuneWhenItIsInitialisedAgain() throws Exception {
		Application app = AppStart.startWithProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		AppStart.connect(dashboard);
		// The first connect's tune take-over asked for one save, which is run here so that the
		// .msq exists.
		assertEquals(1, AppStart.runMsqSaves(app));
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		await(() -> ElleRenApplication.getDataContainer().getStatusText().equals("Disconnected"));

		// The old session is kept so the test can tell when initialise has replaced it.
		EcuSession before = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
		ElleRenApplication.getProject().initialise();
		await(() -> ElleRenApplication.getProject().getState() == Project.State.VALID
				&& ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition() != before);
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		await(() -> ElleRenApplication.getDataContainer().getStatusText().equals("Connected"));
		// The tune read back from the saved .msq matches the ECU's, so no mismatch dialog is on
		// top.
		assertFalse(AppStart.top(dashboard) instanceof TuneMismatchDialog);
	}
}
