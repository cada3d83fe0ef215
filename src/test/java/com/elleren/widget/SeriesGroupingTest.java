/*
 * Checks how the log graph places and formats its cursor labels without a live surface. graphOf
 * writes a 100-row log, stores the named channels in division 1, sizes a GraphSurfaceView by hand
 * and scrolls it to its first position. Each test then draws only the cursor labels into a canvas
 * subclass that records the drawn text, or its y position, instead of pixels.
 */
package com.elleren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elleren.GraphSeries;
import com.elleren.GraphSeriesDatabase;
import com.elleren.activity.ScreensHost;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeriesGroupingTest {

	@Test
	public void cursorLabelsOfCoincidingTracesAreStackedApart() throws Exception {
		// time and rpm both rise a step a row, so over their logged ranges they draw as one line
		GraphSurfaceView graph = graphOf("Time", "RPM", "TPS");

		final List<Float> rows = new ArrayList<Float>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 440, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				rows.add(y);
			}
		};
		graph.drawCursorLabels(canvas);
		// The label list holds one entry more than the three traces, and entries 2 and 3 are the
		// pair compared below.
		assertEquals(3, graph.cursorLabels.size() - 1);
		float upper = graph.cursorLabels.get(2).value, lower = graph.cursorLabels.get(3).value;
		// These values are compared with drawn y positions below, and lying under 35 apart marks
		// the pair as coinciding.
		assertTrue(lower - upper < 35);
		// all three drawn, none over another: one coinciding label hangs under its arrow, the
		// other stands over it
		assertEquals(3, rows.size());
		Collections.sort(rows);
		// Sorted y positions at least 20 apart mean no text row sits on another.
		assertTrue(rows.get(1) - rows.get(0) >= 20 && rows.get(2) - rows.get(1) >= 20);
		// The middle row is above the upper value and the lowest row below the lower one, so one
		// label stands over its arrow and one hangs under it.
		assertTrue(rows.get(1) < upper && rows.get(2) > lower);
	}

	@Test
	public void cursorLabelsNameTheChannelAndShowItsValueInTheLoggedFormat() throws Exception {
		// rpm is logged as "%d", afr as "%.1f"
		GraphSurfaceView graph = graphOf("RPM", "AFR");
		final List<String> texts = new ArrayList<String>();
		graph.drawCursorLabels(new Canvas(Bitmap.createBitmap(800, 440, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		// Sorting makes the check independent of draw order.
		Collections.sort(texts);
		// the first row after the cursor's 10 s, row 11: rpm 800 + 100 a row, afr 13.0 + 0.1 a row
		assertEquals(Arrays.asList("AFR 14.1", "RPM 1900"), texts);
	}

	/**
	 * A graph of a written log's channels in division 1, set up as the surface and the render
	 * thread's first frame do.
	 */
	private static GraphSurfaceView graphOf(String... names) throws Exception {
		Project project = ScreensHost.start();
		String log = ScreensHost.writeLog(project, "run1", 100);
		Context app = RuntimeEnvironment.getApplication();
		GraphSeriesDatabase series = new GraphSeriesDatabase(app);
		for (String name : names) {
			// Each name is stored in white, in division 1.
			series.putSeries(new GraphSeries(name, 0xFFFFFFFF, 1));
		}
		GraphSurfaceView graph = new GraphSurfaceView(app);
		graph.openLogFile(log);
		graph.layout(0, 0, 800, 440);
		graph.surfaceHeight = 440;
		// The plot leaves room for one text row plus a pixel.
		graph.plotHeight = 440 - graph.textHeight - 1;
		graph.initBuffer();
		for (Series trace : graph.traces) {
			trace.refresh();
		}
		// Resetting and then scrolling forward once places the cursor where the first frame has
		// it, 10 s in for the format test.
		graph.resetToScrollPosition();
		graph.scrollForward();
		return graph;
	}
}
