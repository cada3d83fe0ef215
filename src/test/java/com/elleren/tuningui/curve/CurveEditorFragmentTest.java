/*
 * Drives the warmup curve editor through a TuningHost. Each test opens the app offline, picks the
 * curve from the TUNING menu and then either drags the first bin's cursor with synthetic touches
 * in edit mode or redraws the graph after narrowing both axis ranges. Each test builds its own
 * host, and the shared field lets the teardown close it.
 */
package com.elleren.tuningui.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.dtadroid.R;
import com.elleren.tuningui.TuningHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The curve editor's rules on the demo warmup curve: x is cltBins (-40 to 300 F), y is wueBins
 * (100 to 255 %), drawn over -40..250 and 100..200.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CurveEditorFragmentTest {
	private TuningHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void cursorDraggedPastTheGraphKeepsTheBinWithinItsLimits() throws Exception {
		host = new TuningHost(false);
		host.open();
		host.pick("TUNING", "Warmup Enrichment");
		CurveEditorFragment curve = (CurveEditorFragment) host.fragment();
		host.click(R.id.edit);
		int inset = (int) host.a.getResources().getDimension(R.dimen.curveeditor_graph_inset);
		View graph = curve.curveEditor;
		// The touch point for bin 0 is its scale position plus twice the graph inset, and its cell
		// position plus 1.2 insets cut to whole pixels, so the drag starts on that bin's cursor.
		float x = 2 * inset + curve.getScale(0);
		float y = (int) (inset * 1.2f) + curve.getCell(0, 0);
		// Far up and right: x to the right edge, never past the field's top; y to the graph's top
		drag(graph, x, y, 5000, -5000);
		float right = curve.curve.getXAxis().getValueAt(0, 0);
		// The drawn x range stops at 250 but the field allows up to 300, so any value in between
		// is accepted.
		assertTrue(right >= 250f && right <= 300f);
		assertEquals(200f, curve.curve.getYAxis(0).getValueAt(0, 0), 0f);
		// Far down and left: x to the graph's left edge, y held at the field's bottom
		x = 2 * inset + curve.getScale(0);
		y = (int) (inset * 1.2f) + curve.getCell(0, 0);
		drag(graph, x, y, -5000, 5000);
		// Here the field's bottom and the drawn bottom agree, -40 on x and 100 on y, so both must
		// be exact.
		assertEquals(-40f, curve.curve.getXAxis().getValueAt(0, 0), 0f);
		assertEquals(100f, curve.curve.getYAxis(0).getValueAt(0, 0), 0f);
	}

	@Test
	public void aCurveWithOneBinOnEachAxisDraws() throws Exception {
		host = new TuningHost(false);
		host.open();
		host.pick("TUNING", "Warmup Enrichment");
		CurveEditorFragment curve = (CurveEditorFragment) host.fragment();
		curve.curve.setXRange("-40", "250", 1);
		curve.curve.setYRange("100", "200", 1);
		View graph = curve.curveEditor;
		// The test passes if drawing the graph into a bitmap of its own size completes without
		// throwing.
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * The single move jumps straight to the end point, so offsets of 5000 px land far outside the
	 * view and test only the clamping.
	 */
	private static void drag(View graph, float x, float y, float dx, float dy) {
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
