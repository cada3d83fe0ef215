package com.elleren.project;

import static com.elleren.PhoneHost.await;
import static com.elleren.project.AppStart.dialog;
import static com.elleren.project.AppStart.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.event.EventBus;
import com.elleren.event.TextEvent;
import com.elleren.notification.ConnectionStatus;
import com.elleren.project.dialogs.NewFirmwareDialog;
import com.elleren.project.dialogs.ProjectChoiceDialog;
import com.elleren.project.dialogs.ProjectListDialog;
import com.elleren.project.dialogs.ServerProblemDialog;
import com.elleren.project.dialogs.TuneMismatchDialog;
import com.elleren.project.dialogs.UnavailableDefinitionDialog;
import com.elleren.project.persisted.Project;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

import standin.EcuStandIn;
import standin.IniServerStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignatureMatchTest {

	/**
	 * Set only by tests that serve ini files, which is why stop checks it for null.
	 */
	private IniServerStandIn server;
	private EcuStandIn ecu;

	/** The ini server stand-in serving the folder, reached through the HTTP proxy setting. */
	private void serve(File folder) throws Exception {
		server = new IniServerStandIn(folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	/**
	 * Clears the proxy first, so a later test in the same JVM does not reach a stopped server.
	 * server and ecu stay null in tests that never start them.
	 */
	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
		if (ecu != null) {
			ecu.stop();
		}
	}

	/** Starts the app with a project made for another ECU than the stand-in's DTA one. */
	private static void startWithOtherEcusProject() throws Exception {
		AppStart.startWithProject();
		Project old = new Project("Old", "MS2Extra comms342h2");
		old.promoteDefinition("ini/DTA.ini");
		ProjectManager.saveProject(old);
		ElleRenApplication.getProjectManager().loadProject("Old");
		await(() -> ElleRenApplication.getProject().getName().equals("Old")
				&& ElleRenApplication.getProject().getState() == Project.State.VALID);
	}

	@Test
	public void projectChoiceDisconnectsOrUsesAMatchingProject() throws Exception {
		startWithOtherEcusProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		ConnectionStatus status = ElleRenApplication.getDataContainer();
		// The first connect meets the mismatch and brings up the choice, and Disconnect leaves the
		// link down, as the status text shows.
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		AppStart.clickItem(dialog(dashboard, ProjectChoiceDialog.class), "Disconnect");
		await(() -> status.getStatusText().equals("Disconnected"));

		shadowOf(dashboard).clickMenuItem(R.id.connect);
		AppStart.clickItem(dialog(dashboard, ProjectChoiceDialog.class), "Use existing project");
		// Only projects for the ECU's signature are listed, which here is the single DTA entry.
		ProjectListDialog matching = dialog(dashboard, ProjectListDialog.class);
		assertEquals(1, ((ListView) matching.getDialog().findViewById(R.id.list)).getCount());
		AppStart.clickItem(matching, "DTA");
		dialog(dashboard, TuneMismatchDialog.class);
		assertEquals("DTA", ElleRenApplication.getProject().getName());
	}

	@Test
	public void foreignEcuOnConnectIsOfferedTheProjectChoice() throws Exception {
		AppStart.startWithProject();
		String ini = new String(Files.readAllBytes(new File("src/main/assets/ini/DTA.ini").toPath()), "ISO-8859-1");
		File foreign = file("ini/MS3.ini");
		Files.write(foreign.toPath(), ini.replace("\"DTA\"", "\"MS3 Format 0435.14P\"").getBytes("ISO-8859-1"));
		ecu = new EcuStandIn(foreign);
		PhoneHost.useTcp(ecu.start(0));

		DashboardActivity dashboard = AppStart.dashboard();
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		ProjectChoiceDialog choice = dialog(dashboard, ProjectChoiceDialog.class);
		String message = ((TextView) choice.getDialog().findViewById(R.id.message)).getText().toString();
		// The choice dialog names the foreign signature, while the loaded project keeps DTA.
		assertTrue(message, message.contains("MS3 Format 0435.14P"));
		assertEquals("DTA", ElleRenApplication.getProject().getSignature());
	}

	@Test
	public void ecuWithoutLocalDefinitionGetsOneFromServerAndNewProject() throws Exception {
		startWithOtherEcusProject();
		// With the local DTA.ini gone, the matching definition can only come from the served
		// folder, under that folder's file name.
		file("ini/DTA.ini").delete();
		File folder = Files.createTempDirectory("inis").toFile();
		File served = new File(folder, "My Car.ini");
		Files.copy(new File("src/main/assets/ini/DTA.ini").toPath(), served.toPath());
		serve(folder);
		ecu = PhoneHost.ecu();

		DashboardActivity dashboard = AppStart.dashboard();
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		ProjectChoiceDialog choice = dialog(dashboard, ProjectChoiceDialog.class);
		// By the time the choice shows, the served file has already been saved byte for byte as
		// ini/My Car.ini.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(file("ini/My Car.ini").toPath()));
		AppStart.clickItem(choice, "Create new project");
		NewFirmwareDialog name = dialog(dashboard, NewFirmwareDialog.class);
		// The name field proposes the ini's file name, My Car, with its space.
		assertEquals("My Car", ((EditText) name.getDialog().findViewById(R.id.name)).getText().toString());
		button(name, DialogInterface.BUTTON_POSITIVE);

		dialog(dashboard, TuneMismatchDialog.class);
		Project made = ElleRenApplication.getProject();
		// The created project is named MyCar, without the space, and gets an exact copy of the
		// served ini as its firmware.ini.
		assertEquals("MyCar", made.getName());
		assertEquals("DTA", made.getSignature());
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(file("Projects/MyCar/firmware.ini").toPath()));
	}

	@Test
	public void serverProblemOffersRetryOrAbortAndUnknownSignatureIsUnavailable() throws Exception {
		AppStart.startWithProject();
		DashboardActivity dashboard = AppStart.dashboard();
		ProjectManager manager = ElleRenApplication.getProjectManager();
		// The inis subfolder does not exist yet, so the server's first answer is the error page
		// described below.
		File folder = new File(Files.createTempDirectory("inis").toFile(), "inis");
		serve(folder);
		// Posting the signature as a TextEvent starts the match without any ECU link.
		EventBus.INSTANCE.post(new TextEvent(this, "MS3 Format 0262.3"));
		// the server answers with an error page while its folder is missing; the retry finds the ini
		ServerProblemDialog problem = dialog(dashboard, ServerProblemDialog.class);
		folder.mkdir();
		String ini = new String(Files.readAllBytes(new File("src/main/assets/ini/DTA.ini").toPath()), "ISO-8859-1");
		Files.write(new File(folder, "ms3.ini").toPath(), ini.replace("\"DTA\"", "\"MS3 Format 0262.3\"").getBytes("ISO-8859-1"));
		button(problem, DialogInterface.BUTTON_POSITIVE);
		// Retry finds ms3.ini, clears the error, and records ini/ms3.ini as the definition path.
		await(() -> manager.matchResult == SignatureMatchResult.NO_ERROR);
		assertEquals("ini/ms3.ini", manager.definitionPath);

		// A signature that no served ini carries ends in UnavailableDefinitionDialog, and
		// confirming it leaves UNKNOWN_SIG.
		EventBus.INSTANCE.post(new TextEvent(this, "Nobody"));
		button(dialog(dashboard, UnavailableDefinitionDialog.class), DialogInterface.BUTTON_POSITIVE);
		assertEquals(SignatureMatchResult.UNKNOWN_SIG, manager.matchResult);

		// With the server stopped, the next lookup fails. matchResult is reset to NO_ERROR first,
		// so the last assertion can only pass if aborting sets UNKNOWN_SIG.
		server.stop();
		manager.matchResult = SignatureMatchResult.NO_ERROR;
		EventBus.INSTANCE.post(new TextEvent(this, "MS3 Format 0262.3 beta"));
		button(dialog(dashboard, ServerProblemDialog.class), DialogInterface.BUTTON_NEGATIVE);
		dialog(dashboard, UnavailableDefinitionDialog.class);
		assertEquals(SignatureMatchResult.UNKNOWN_SIG, manager.matchResult);
	}

	/**
	 * Clicks one of the dialog's buttons, such as DialogInterface.BUTTON_POSITIVE. The fragment's
	 * dialog must be an AlertDialog for the cast to hold.
	 */
	private static void button(DialogFragment dialog, int which) {
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
	}
}
