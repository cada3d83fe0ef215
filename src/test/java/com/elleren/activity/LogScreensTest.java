/*
 * Robolectric tests of the log screens on an 800 by 480 dp landscape screen with native graphics.
 * The first test writes a 40-row .mdl through ScreensHost and works through all five entries of
 * the log list's row dialog: three screens that each get the file name as logFileName, sharing the
 * log zipped as it is or converted to .msl, and deleting it. The second test opens the graph with
 * its embedded map. It draws the map into a bitmap, runs the graph's render thread against a
 * BitmapHolder, and checks the map's cursor against the row the graph points at.
 */
package com.elleren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.GraphSeries;
import com.elleren.GraphSeriesDatabase;
import com.elleren.datalog.LogManager;
import com.elleren.location.ListenableMapView;
import com.elleren.project.persisted.Project;
import com.elleren.widget.GraphSurfaceView;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class LogScreensTest {

	@Test
	public void logListSharesOpensAndDeletesALog() throws Exception {
		Project project = ScreensHost.start();
		String name = ScreensHost.writeLog(project, "run1", 40);
		// A file that is not a log sits beside it; the count of 1 below shows the list leaves it
		// out.
		new File(project.getLogDirectory(), "notes.txt").createNewFile();

		LogFileListActivity list = ScreensHost.fromDashboard(R.id.viewlogs, LogFileListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		TextView label = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.filenamelabel);
		assertEquals(name, label.getText().toString());

		// view, graph with map, scatter
		Class<?>[] screens = { LogViewerActivity.class, LogGraphMapActivity.class, LogScatterGraphActivity.class };
		// Dialog entries 1 to 3 each start one screen, matched with screens[action - 1]: entry 1
		// opens LogViewerActivity and entry 3 opens LogScatterGraphActivity.
		for (int action = 1; action <= 3; action++) {
			choose(list, rows, action);
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[action - 1].getName(), next.getComponent().getClassName());
			assertEquals(name, next.getStringExtra("logFileName"));
		}

		// share as it is, then converted to .msl
		choose(list, rows, 0);
		// Entry 0 asks a question first. Its negative button shares the log as it is, so run1.mdl
		// becomes run1.mdl.zip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(name + ".zip", sharedFile(list).getName());
		choose(list, rows, 0);
		// The positive button converts the log to run1.msl beside it and shares that file as
		// run1.msl.zip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		File msl = new File(project.getLogDirectory(), "run1.msl");
		Intent chooser = null;
		// The chooser is not started by the time a single idle returns. The loop polls for up to
		// 10 s of wall time, idling the main looper between real 20 ms sleeps.
		for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			ScreensHost.pause(20);
			chooser = shadowOf(list).getNextStartedActivity();
		}
		// The chooser wraps the send intent under EXTRA_INTENT, and the path of that intent's
		// EXTRA_STREAM uri is the zip on disk.
		File zip = new File(((Uri) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("run1.msl.zip", zip.getName());
		try (ZipFile archive = new ZipFile(zip)) {
			assertNotNull(archive.getEntry("run1.msl"));
		}
		// the .msl holds the log's channels and each of its 40 rows
		LogManager log = new LogManager();
		log.loadLogFile(name);
		// ISO-8859-1 maps every byte to a character, so reading cannot fail on bytes that are not
		// valid UTF-8.
		List<String> lines = Files.readAllLines(msl.toPath(), StandardCharsets.ISO_8859_1);
		assertEquals(String.join("\t", log.getChannelNames()), lines.get(1));
		// Besides the 40 rows the file has exactly two lines, the second being the channel names:
		// 42 lines in all.
		assertEquals(40, lines.size() - 2);

		choose(list, rows, 4);
		assertFalse(new File(project.getLogDirectory(), name).exists());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	@Config(shadows = EmbeddedActivityShadow.class)
	public void mapDrawsTheGpsTrackAndFollowsTheGraphCursor() throws Exception {
		Project project = ScreensHost.start();
		String log = ScreensHost.writeLog(project, "trip", 60);
		new GraphSeriesDatabase(RuntimeEnvironment.getApplication()).putSeries(new GraphSeries("RPM", 0xFF00FF00, 1));
		Intent intent = new Intent().setClassName("com.dtadroid", LogGraphMapActivity.class.getName()).putExtra("logFileName", log);
		LogGraphMapActivity screen = ScreensHost.open(intent, LogGraphMapActivity.class);
		ListenableMapView map = ScreensHost.find(screen.findViewById(R.id.pane0), ListenableMapView.class);
		// The map's context is the embedded LogMapV1Activity that EmbeddedActivityShadow built.
		// Its zoomRequested and cursorPoint fields are read below.
		LogMapV1Activity track = (LogMapV1Activity) map.getContext();

		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		// the first draw zooms to the track; the map reports it and draws it again
		ShadowLooper.idleMainLooper();
		map.draw(new Canvas(bitmap));
		assertTrue(track.zoomRequested);
		// More than 50 pixels of exact opaque red mean the track was drawn.
		assertTrue(countRed(bitmap) > 50);
		// zoomed to the track: its north-east end lies inside the view
		assertTrue(map.isPointVisible(new GeoPoint(51559000, -41000)));

		// The graph view is the first child of the fragment tagged map_log_fragment.
		GraphSurfaceView graph = (GraphSurfaceView) ((ViewGroup) screen.getSupportFragmentManager()
				.findFragmentByTag("map_log_fragment").getView()).getChildAt(0);
		ScreensHost.BitmapHolder holder = new ScreensHost.BitmapHolder(graph.getWidth(), graph.getHeight());
		// surfaceCreated starts rendering into the holder's bitmap. The test waits for five more
		// posted frames, and surfaceDestroyed in finally runs even if the wait throws.
		graph.surfaceCreated(holder);
		try {
			holder.await(5);
		} finally {
			graph.surfaceDestroyed(holder);
		}
		// the graph's cursor at 10 s: about row 10 of the walk
		assertEquals(51510, track.cursorPoint.getLatitudeE6() / 1000.0, 1.5);
		assertEquals(-90, track.cursorPoint.getLongitudeE6() / 1000.0, 1.5);
	}

	private static int countRed(Bitmap bitmap) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Only exact 0xFFFF0000 counts, so edge pixels of a line blended with the
				// background are left out.
				count += bitmap.getPixel(x, y) == 0xFFFF0000 ? 1 : 0;
			}
		}
		return count;
	}

	private static void choose(LogFileListActivity list, ListView rows, int action) {
		// Clicks row 0 without a view. The screen must then have shown dialog 0, checked through
		// the shadow's last shown id.
		rows.performItemClick(null, 0, 0);
		// Robolectric's showDialog asks onCreateDialog(id) alone, where a phone asks onCreateDialog(id, args)
		assertEquals(Integer.valueOf(0), shadowOf(list).getLastShownDialogId());
		// The dialog is built by calling onCreateDialog(0, null) directly and shown by hand. It
		// must list five entries.
		AlertDialog dialog = (AlertDialog) list.onCreateDialog(0, null);
		dialog.show();
		assertEquals(5, dialog.getListView().getAdapter().getCount());
		// clickOnItem picks the entry by index. The idle lets what the click posted run before the
		// caller looks at started activities.
		shadowOf(dialog).clickOnItem(action);
		ShadowLooper.idleMainLooper();
	}

	private static File sharedFile(LogFileListActivity list) {
		Intent chooser = shadowOf(list).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}
}
