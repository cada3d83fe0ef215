/*
 * Tests the Dropbox link from the settings screen against a temporary folder named by the
 * dropbox.standin.dir system property. Ticking the check box starts the link activity, and its
 * result is fed back to settings. After that, INI files dropped into INI_Upload are imported and
 * removed while other files stay, logs are copied under Projects/DTA/logs, and unticking unlinks
 * the account. A second test checks FileManager.uniqueFileName on a name without a dot. The
 * property is set before the app starts and cleared after every test, so later tests in the same
 * JVM never see it.
 */
package com.elleren.file_io;

import static com.elleren.PhoneHost.await;
import static com.elleren.project.AppStart.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxAuthActivity;
import com.dtadroid.R;
import com.elleren.activity.AppSettingsActivity;
import com.elleren.datalog.LogManager;
import com.elleren.project.AppStart;
import com.elleren.project.DefinitionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DropBoxTest {

	@After
	public void stop() {
		System.clearProperty("dropbox.standin.dir");
	}

	@Test
	public void linkedDropboxBringsInUploadedInisAndTakesLogsUntilTurnedOff() throws Exception {
		File box = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.standin.dir", box.getPath());
		File upload = new File(box, "INI_Upload");
		upload.mkdirs();
		String ini = new String(Files.readAllBytes(new File("src/main/assets/ini/DTA.ini").toPath()), StandardCharsets.ISO_8859_1);
		// Changing the signature string from "DTA" to "MS3 Format 0262.3" makes the upload a
		// distinct definition that getDefinition can find by that name below. Using ISO-8859-1 for
		// both the read and the write keeps every byte unchanged.
		Files.write(new File(upload, "ms3.INI").toPath(), ini.replace("\"DTA\"", "\"MS3 Format 0262.3\"").getBytes(StandardCharsets.ISO_8859_1));
		// A file that is not an INI, which the import must leave in place.
		Files.write(new File(upload, "notes.txt").toPath(), "kept".getBytes());
		AppStart.startWithProject();

		AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
		CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefkey_enable_dropbox_is_selected));
		// The change listener starts the link activity for a result. The auth activity is built
		// from that intent, and its result code is handed back to settings as the system would
		// after sign-in.
		tick(enable, true);
		ShadowActivity.IntentForResult link = shadowOf(settings).getNextStartedActivityForResult();
		Activity signIn = Robolectric.buildActivity(DbxAuthActivity.class, link.intent).setup().get();
		shadowOf(settings).receiveResult(link.intent, shadowOf(signIn).getResultCode(), null);
		// The INI disappearing from INI_Upload marks it as imported; the stored copy is then
		// compared byte for byte with what was uploaded.
		await(() -> !new File(upload, "ms3.INI").exists());
		assertTrue(new File(upload, "notes.txt").exists());
		String local = DefinitionManager.INSTANCE.getDefinition("MS3 Format 0262.3");
		assertEquals(ini.replace("\"DTA\"", "\"MS3 Format 0262.3\""), new String(Files.readAllBytes(file(local).toPath()), StandardCharsets.ISO_8859_1));

		LogManager log = new LogManager();
		log.startLogging();
		log.stopLogging();
		// A stopped log is expected under Projects/DTA/logs in the folder, under the log's own
		// file name.
		File uploaded = new File(box, "Projects/DTA/logs/" + log.getLogFileName());
		await(uploaded::exists);

		// an ini put into the upload folder after the first scan is brought in too
		File late = new File(box, "late.ini");
		Files.write(late.toPath(), ini.replace("\"DTA\"", "\"MS2 Late\"").getBytes(StandardCharsets.ISO_8859_1));
		// The file is written outside INI_Upload and moved in atomically, so it never appears
		// there half-written while the folder is being watched.
		Files.move(late.toPath(), new File(upload, "late.ini").toPath(), StandardCopyOption.ATOMIC_MOVE);
		await(() -> !new File(upload, "late.ini").exists());
		assertNotNull(DefinitionManager.INSTANCE.getDefinition("MS2 Late"));

		tick(enable, false);
		// Unticking counts as done only once the account manager reports no linked account.
		await(() -> !DbxAccountManager.getInstance(settings, null, null).hasLinkedAccount());
	}

	/** What a tap on the check box does: the change listener is asked, then the value stored. */
	private static void tick(CheckBoxPreference box, boolean checked) {
		if (box.getOnPreferenceChangeListener().onPreferenceChange(box, checked)) {
			box.setChecked(checked);
		}
	}

	@Test
	public void takenNameWithoutDotGetsANumber() throws Exception {
		File dir = Files.createTempDirectory("ini").toFile();
		new File(dir, "firmware").createNewFile();
		// The taken name has no dot, so the suffix "-1" goes at the very end, giving "firmware-1".
		assertEquals("firmware-1", FileManager.uniqueFileName(dir, "firmware"));
	}
}
