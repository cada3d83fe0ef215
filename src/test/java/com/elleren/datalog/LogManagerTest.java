package com.elleren.datalog;

import static com.elleren.PhoneHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dtadroid.R;
import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.activity.ScreensHost;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.project.AppStart;
import com.elleren.project.persisted.Project;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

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
	public void loggingWritesMdlAndMslThatReadBack() throws Exception {
		AppStart.startWithProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		AppStart.connect(dashboard);
		File logs = ElleRenApplication.getProject().getLogDirectory();
		// Each click toggles logging: this one starts it and the one at 111 stops it.
		shadowOf(dashboard).clickMenuItem(R.id.datalogging);
		// The length right after start is the baseline. Waiting for 200 more bytes means data
		// rows, not just the header, reached the .mdl before logging stops.
		long header = new File(logs, mdl(logs)).length();
		await(() -> new File(logs, mdl(logs)).length() > header + 200);
		shadowOf(dashboard).clickMenuItem(R.id.datalogging);
		String name = mdl(logs);
		File msl = new File(logs, name.replace(".mdl", ".msl"));
		// More than three lines are needed because line index 2 holds the tab-joined channel names
		// compared at 119.
		await(() -> lines(msl).size() > 3);

		LogManager log = new LogManager();
		log.loadLogFile(name);
		String[] channels = log.getChannelNames();
		assertEquals(String.join("\t", channels), lines(msl).get(2));
		int[] all = new int[channels.length];
		// Fills all with 0..n-1, so readValues returns every channel.
		Arrays.setAll(all, i -> i);
		double[][] values = new double[channels.length][1000];
		int rows = log.readValues(all, values, 1000);
		int rpm = log.indexOf("RPM");
		for (int row = 0; row < rows; row++) {
			assertTrue(values[rpm][row] >= log.getLowValue(rpm) && values[rpm][row] <= log.getHighValue(rpm));
		}
		// Page 1 starts one row later: it yields rows − 1 rows, and its row 0 equals row 1 of the
		// first read.
		log.setPage(1);
		double[][] later = new double[channels.length][1000];
		assertEquals(rows - 1, log.readValues(all, later, 1000));
		assertEquals(values[rpm][1], later[rpm][0], 0);
	}

	/** A log folder that cannot hold files: starting a log leaves every thread of the app alive. */
	@Test
	public void loggingIntoAnUnusableFolderKillsNoThread() throws Exception {
		AppStart.startWithProject();
		ecu = PhoneHost.ecu();
		DashboardActivity dashboard = AppStart.dashboard();
		AppStart.connect(dashboard);
		File logs = ElleRenApplication.getProject().getLogDirectory();
		// A plain file now sits at the folder's path, so nothing can be created inside it.
		assertTrue(logs.delete() && logs.createNewFile());
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A default handler sees exceptions from any thread without its own handler. The previous
		// one is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The snapshot limits the join to MSLWorker threads the click started, each given up
			// to 5 s to finish or fail.
			Set<Thread> earlier = Thread.getAllStackTraces().keySet();
			shadowOf(dashboard).clickMenuItem(R.id.datalogging);
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("MSLWorker") && !earlier.contains(thread)) {
					thread.join(5000);
				}
			}
			assertEquals(List.of(), crashes);
		} finally {
			// Toggles logging off again so later tests start idle.
			shadowOf(dashboard).clickMenuItem(R.id.datalogging);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** A column whose format text is longer than the header's 8-byte units field reads back under its name. */
	@Test
	public void aLongUnitsTextKeepsTheMdlChannelNames() throws Exception {
		// "%.1f volts" is ten characters, more than the eight-byte units field.
		Project project = ScreensHost.reread(ScreensHost.start(),
				"[DatastreamsLogging]\n   entry = batteryVoltage, \"Battery\", float, \"%.1f volts\"\n");
		LogManager log = new LogManager();
		log.loadLogFile(ScreensHost.writeLog(project, "units", 3));
		assertEquals("[Time, RPM, TPS, CLT, AFR, Latitude, Longitude, Battery]", Arrays.toString(log.getChannelNames()));
	}

	private static String mdl(File logs) {
		String[] names = logs.list((dir, file) -> file.endsWith(".mdl"));
		// list() gives null when the folder is missing or not a directory. Only the first .mdl
		// found is used.
		return names == null || names.length == 0 ? null : names[0];
	}

	private static List<String> lines(File file) {
		try {
			// ISO-8859-1 maps every byte to one char, so no byte can fail decoding. A missing file
			// gives an empty list, so await keeps polling.
			return Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return List.of();
		}
	}
}
