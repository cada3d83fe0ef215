/*
 * Runs the log viewer end to end on a written 300-row log. The test picks a channel, a division
 * and a colour through the graph settings screens, then hands the graph an off-screen bitmap
 * holder. It checks the cursor value while driving fast forward, rewind, play, cursor drags and a
 * pinch. Every step waits on the holder before the value is read. The touch and pinch helpers
 * stamp events with the system clock and sleep between them so events arrive in time order, and
 * the scatter plot test reuses pinch.
 */
package com.elleren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.dtadroid.R;
import com.elleren.GraphSeries;
import com.elleren.GraphSeriesDatabase;
import com.elleren.GraphSettings;
import com.elleren.activity.LogViewerActivity;
import com.elleren.activity.ScreensHost;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fixes the screen at 800 x 480 dp in landscape for every run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class LogGraphTest {

	@Test
	public void graphShowsChosenTracesWithCursorValuesAndMoves() throws Exception {
		Project project = ScreensHost.start();
		String log = ScreensHost.writeLog(project, "run1", 300);
		Intent intent = new Intent().setClassName("com.dtadroid", LogViewerActivity.class.getName()).putExtra("logFileName", log);
		LogViewerActivity viewer = ScreensHost.open(intent, LogViewerActivity.class);
		// The graph is the first child of the view of the fragment tagged "log_fragment".
		GraphSurfaceView graph = (GraphSurfaceView) ((android.view.ViewGroup) viewer.getSupportFragmentManager().findFragmentByTag("log_fragment").getView()).getChildAt(0);
		// No trace exists before a series is chosen in settings.
		assertEquals(0, graph.traces.size());

		// settings: RPM into division 1, coloured blue
		shadowOf(viewer).clickMenuItem(R.id.settings);
		GraphSettings settings = ScreensHost.open(shadowOf(viewer).getNextStartedActivity(), GraphSettings.class);
		assertEquals(6, settings.getListAdapter().getCount());
		shadowOf(settings.getListView()).performItemClick(0);
		AlertDialog divisions = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(divisions).clickOnItem(1);
		// Item 1 picks division 1. After the neutral button and an idle looper, the latest dialog
		// holds the colour grid.
		divisions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		GridView colours = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
		// Reading the series back through a new database instance checks what was stored rather
		// than the screen's state.
		GraphSeries rpm = new GraphSeriesDatabase(settings).getSeries().get(0);
		assertEquals("RPM", rpm.name);
		assertEquals(1, rpm.division);
		assertEquals(ColorGridAdapter.COLOURS[2], rpm.colour);

		ScreensHost.BitmapHolder holder = new ScreensHost.BitmapHolder(graph.getWidth(), graph.getHeight());
		// The finally block always passes the holder to surfaceDestroyed, so a failed assertion
		// still ends the surface's life.
		graph.surfaceCreated(holder);
		try {
			holder.await(5);
			assertEquals(1, graph.traces.size());
			// More than 20 pixels in the chosen colour show the trace was drawn in it.
			assertTrue(countColour(holder, rpm.colour) > 20);
			// cursor at x 200 of a 20 px/s graph: 10 s in, where rpm is 800 + 100/s
			assertEquals(1800, cursorValue(graph), 100);

			// fast forward 500 px = 25 s, then rewind
			shadowOf(viewer).clickMenuItem(R.id.fastForward);
			holder.await(5);
			// 200 + 500 px is 700 px, or 35 s, so 800 + 100 x 35 = 4300.
			assertEquals(4300, cursorValue(graph), 100);
			shadowOf(viewer).clickMenuItem(R.id.rewind);
			holder.await(5);
			assertEquals(1800, cursorValue(graph), 100);

			// play sweeps forward a pixel a frame until stopped
			shadowOf(viewer).clickMenuItem(R.id.playStop);
			ScreensHost.pause(1000);
			shadowOf(viewer).clickMenuItem(R.id.playStop);
			holder.await(5);
			float swept = cursorValue(graph);
			// Above 1900 means play moved the cursor more than 1 s, or 20 px, past 1800.
			assertTrue(swept > 1900);
			ScreensHost.pause(100);
			holder.await(3);
			// After the stop, another 100 ms must not move the cursor at all.
			assertEquals(swept, cursorValue(graph), 0.1);

			// drag the cursor 100 px right: 5 s later
			touch(graph, MotionEvent.ACTION_DOWN, 200);
			touch(graph, MotionEvent.ACTION_MOVE, 250);
			touch(graph, MotionEvent.ACTION_MOVE, 300);
			touch(graph, MotionEvent.ACTION_UP, 300);
			holder.await(5);
			// 100 px at 20 px/s is 5 s, so the value rises by 100 x 5 = 500.
			assertEquals(swept + 500, cursorValue(graph), 100);

			// pinch apart: zoom in
			pinch(graph, 100, 200, 40, 260);
			holder.await(5);
			// The fingers spread from 100 px apart to 220, so the scale must rise above 20 px/s.
			assertTrue(graph.pixelsPerSecond > 20);
		} finally {
			graph.surfaceDestroyed(holder);
		}
	}

	private static float cursorValue(GraphSurfaceView graph) {
		// Returns from the first label that has a series, skipping labels without one.
		for (SeriesSample label : graph.cursorLabels) {
			if (label.series != null) {
				return label.series.lineWidth;
			}
		}
		throw new AssertionError("no cursor label");
	}

	/**
	 * Counts only exact colour matches, so blended edge pixels do not count.
	 */
	private static int countColour(ScreensHost.BitmapHolder holder, int colour) {
		int count = 0;
		for (int x = 0; x < holder.bitmap.getWidth(); x++) {
			for (int y = 0; y < holder.bitmap.getHeight(); y++) {
				if (holder.bitmap.getPixel(x, y) == colour) {
					count++;
				}
			}
		}
		return count;
	}

	private static void touch(GraphSurfaceView graph, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Every touch sits at y 100, with its down time equal to its event time.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
		graph.onTouchEvent(event);
		event.recycle();
		// Sleeping advances the clock so the next event carries a later time.
		SystemClock.sleep(50);
	}

	/**
	 * The values a and b are the two fingers' starting x, and c and d are their ending x, all at y
	 * 100. The second finger goes down and up as pointer index 1, and five moves step both fingers
	 * linearly; with 100, 200, 40 and 260 the first move puts them at 88 and 212.
	 */
	static void pinch(android.view.View graph, float a, float b, float c, float d) {
		long down = SystemClock.uptimeMillis();
		graph.onTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, a));
		graph.onTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
		for (int step = 1; step <= 5; step++) {
			graph.onTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, a + (c - a) * step / 5, b + (d - b) * step / 5));
		}
		graph.onTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, d));
		// The first finger lifts last, ending the gesture.
		graph.onTouchEvent(fingers(down, MotionEvent.ACTION_UP, c));
	}

	/**
	 * Builds a multi-pointer event with pointer ids 0, 1 and on in the order of xs, each a finger
	 * at y 100 with pressure and size 1.
	 */
	private static MotionEvent fingers(long down, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The sleep pushes each event's time past the previous one while the down time stays
		// fixed.
		SystemClock.sleep(20);
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
