package com.elleren.datalog;

import static com.elleren.PhoneHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.dtadroid.R;
import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.activity.LogFileListActivity;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.project.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import standin.EcuStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogManagerTest {

	private EcuStandIn ecu;

	@After
	public void stop() {
		if (ecu != null) {
			ecu.stop();
		}
	}

	@Test
	public void loggingWritesMdlAndMslThatReadBackAndConvertForSharing() throws Exception {
		AppStart.startWithProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		AppStart.connect(dashboard);
		File logs = ElleRenApplication.getProject().getLogDirectory();
		shadowOf(dashboard).clickMenuItem(R.id.datalogging);
		long header = new File(logs, mdl(logs)).length();
		await(() -> new File(logs, mdl(logs)).length() > header + 200);
		shadowOf(dashboard).clickMenuItem(R.id.datalogging);
		String name = mdl(logs);
		File msl = new File(logs, name.replace(".mdl", ".msl"));
		await(() -> lines(msl).size() > 3);

		LogManager log = new LogManager();
		log.loadLogFile(name);
		String[] channels = log.getChannelNames();
		assertEquals(String.join("\t", channels), lines(msl).get(2));
		int[] all = new int[channels.length];
		Arrays.setAll(all, i -> i);
		double[][] values = new double[channels.length][1000];
		int rows = log.readValues(all, values, 1000);
		int rpm = log.indexOf("RPM");
		for (int row = 0; row < rows; row++) {
			assertTrue(values[rpm][row] >= log.getLowValue(rpm) && values[rpm][row] <= log.getHighValue(rpm));
		}
		log.setPage(1);
		double[][] later = new double[channels.length][1000];
		assertEquals(rows - 1, log.readValues(all, later, 1000));
		assertEquals(values[rpm][1], later[rpm][0], 0);

		msl.delete();
		LogFileListActivity list = Robolectric.buildActivity(LogFileListActivity.class).setup().get();
		ListView files = (ListView) list.findViewById(R.id.list);
		assertEquals(1, files.getCount());
		files.performItemClick(null, 0, 0);
		// Robolectric's showDialog asks only onCreateDialog(int); a phone asks onCreateDialog(int,
		// Bundle), the one the list makes its action dialog in.
		Method create = LogFileListActivity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		AlertDialog actions = (AlertDialog) create.invoke(list, 0, null);
		actions.show();
		shadowOf(actions).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(msl.getName() + ".zip", zip.getName());
		try (ZipFile archive = new ZipFile(zip)) {
			assertTrue(archive.getEntry(msl.getName()) != null);
		}
		assertArrayEquals(channels, lines(msl).get(1).split("\t"));
		assertEquals(rows, lines(msl).size() - 2);
	}

	private static String mdl(File logs) {
		String[] names = logs.list((dir, file) -> file.endsWith(".mdl"));
		return names == null || names.length == 0 ? null : names[0];
	}

	private static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return List.of();
		}
	}
}
