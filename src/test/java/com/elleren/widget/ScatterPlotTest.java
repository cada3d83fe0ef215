/*
 * Opens the scatter graph screen on a written 100-row log. It checks the default and changed axis
 * spinners and the preferences they save. It then checks the Z legend's range and label format,
 * and the plot's colours, pan and zoom once it draws into an off-screen bitmap holder. The legend
 * is read through a reflected field and a canvas that captures its text, and the plot through its
 * pan and scale fields.
 */
package com.elleren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.activity.LogScatterGraphActivity;
import com.elleren.activity.ScreensHost;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScatterPlotTest {

	@Test
	public void scatterPlotsChosenChannelsColouredByZAndPansAndZooms() throws Exception {
		Project project = ScreensHost.start();
		String log = ScreensHost.writeLog(project, "run1", 100);
		Intent intent = new Intent().setClassName("com.dtadroid", LogScatterGraphActivity.class.getName()).putExtra("logFileName", log);
		LogScatterGraphActivity screen = ScreensHost.open(intent, LogScatterGraphActivity.class);
		ScatterGraphSurfaceView plot = (ScatterGraphSurfaceView) screen.findViewById(R.id.scatterGraph);
		ZAxisGradientView legend = (ZAxisGradientView) screen.findViewById(R.id.zAxisGradient);
		Spinner y = (Spinner) screen.findViewById(R.id.yAxisSpinner);
		Spinner z = (Spinner) screen.findViewById(R.id.zAxisSpinner);
		// no MAP or MAT in the log: RPM, then the log's second and third channels
		assertEquals("RPM", ((Spinner) screen.findViewById(R.id.xAxisSpinner)).getSelectedItem());
		assertEquals("RPM", y.getSelectedItem());
		assertEquals("TPS", z.getSelectedItem());

		// Index 2 of the Y spinner is TPS and index 0 of the Z spinner is Time, as the saved
		// preferences below confirm.
		y.setSelection(2);
		z.setSelection(0);
		// Idling the looper lets the spinners' selection callbacks run before the preferences are
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("TPS", AppPreferences.getStringByResId(R.string.prefkey_scatter_plot_y_axis));
		assertEquals("Time", AppPreferences.getStringByResId(R.string.prefkey_scatter_plot_z_axis));
		// the legend spans the Z channel's logged range: time 0 to 99 s
		assertEquals(99f, (Float) ReflectionHelpers.getField(legend, "maxValue"), 0.01f);
		// its labels read in the channel's logged format, "%.1f", the top one its maximum
		final List<String> labels = new ArrayList<String>();
		// The canvas subclass records each text instead of drawing it, so labels keep the order
		// the legend draws them in.
		legend.draw(new Canvas(Bitmap.createBitmap(legend.getWidth(), legend.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		});
		assertEquals("99.0", labels.get(0));

		ScreensHost.BitmapHolder holder = new ScreensHost.BitmapHolder(plot.getWidth(), plot.getHeight());
		plot.surfaceCreated(holder);
		try {
			holder.await(2);
			// the first row (low Z) is blue at the bottom left, the last (high Z) red at the top right
			int w = plot.getWidth(), h = plot.getHeight();
			// Hue 200 to 250 is blue, looked for in the bottom-left 40 px square; hue 0 to 20 is
			// red, looked for in the top-right one.
			assertTrue(hasHue(holder, 0, h - 40, 40, h, 200, 250));
			assertTrue(hasHue(holder, w - 40, 0, w, 40, 0, 20));

			long down = SystemClock.uptimeMillis();
			plot.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
			plot.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 130, 90, 0));
			plot.onTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 130, 90, 0));
			// A drag 30 px right and 10 px up maps one to one onto panX 30 and panY -10.
			assertEquals(30f, plot.panX, 0.01f);
			assertEquals(-10f, plot.panY, 0.01f);
			// Fingers spread from 100 px apart to 300, so the scale must rise above 1.
			LogGraphTest.pinch(plot, 300, 400, 200, 500);
			assertTrue(plot.scale > 1f);
			holder.await(2);
		} finally {
			plot.surfaceDestroyed(holder);
		}
	}

	/**
	 * Scans the box from left and top up to right and bottom, exclusive, and returns on the first
	 * pixel whose hue lies in low to high. Saturation above 0.5 keeps white, grey and black from
	 * matching, since their hue means nothing.
	 */
	private static boolean hasHue(ScreensHost.BitmapHolder holder, int left, int top, int right, int bottom, float low, float high) {
		float[] hsv = new float[3];
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				Color.colorToHSV(holder.bitmap.getPixel(x, y), hsv);
				if (hsv[1] > 0.5f && hsv[0] >= low && hsv[0] <= high) {
					return true;
				}
			}
		}
		return false;
	}
}
