/*
 * Exercises the VE table editor offline. Each test opens the table and enters edit mode, then
 * drives selections and edits either through the fragment's methods or through synthetic touches
 * on the grid view. The helpers turn view cell coordinates into touch points on a 5 x 5 grid,
 * which is the 4 x 4 table plus its label column and row. Cell values are read back as
 * getCellValue(column, row).
 */
package com.elleren.tuningui.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dtadroid.R;
import com.elleren.tuningui.TuningHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The table editor's rules on the demo VE table (4 x 4, U08, 0 to 255), offline with the new
 * project's zeroed tune. In view cells, column 0 holds the y bins and row 4 the x bins.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TableEditorFragmentTest {
	private TuningHost host;
	private TableEditorFragment table;
	private View grid;

	@Before
	public void open() throws Exception {
		host = new TuningHost(false);
		host.open();
		host.pick("TUNING", "VE Table");
		table = (TableEditorFragment) host.fragment();
		host.click(R.id.edit);
		grid = table.tableEditView;
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void editsStayWithinTheFieldLimits() {
		// Columns 1 to 4 and rows 0 to 3 are all sixteen data cells, leaving the label column and
		// row out.
		table.selectRange(1, 0, 4, 3);
		// Every cell starts at 0: adding 200 gives 200 and doubling gives 400, so both checked
		// corners read the field's top of 255. Subtracting 1000 afterwards stops at 0.
		table.addToSelection(200);
		table.multiplySelection(2);
		assertEquals(255f, table.getCellValue(1, 3), 0f);
		assertEquals(255f, table.getCellValue(4, 0), 0f);
		table.addToSelection(-1000);
		assertEquals(0f, table.getCellValue(2, 2), 0f);
		// A long press on increment adds five steps
		table.selectRange(1, 0, 1, 0);
		host.a.findViewById(R.id.increment).performLongClick();
		// The cell rises from 0 to 5, five steps of 1 from one long click.
		assertEquals(5f, table.getCellValue(1, 0), 0f);
	}

	@Test
	public void aHeldIncrementAddsFiveSteps() {
		table.selectRange(1, 0, 1, 0);
		View increment = host.a.findViewById(R.id.increment);
		increment.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the main looper a second while the finger is down lets the long-press timeout
		// fire before the release. The cell still reads 5, so holding that long adds no more than
		// a long click.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		increment.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		host.settle();
		assertEquals(5f, table.getCellValue(1, 0), 0f);
	}

	@Test
	public void aNarrowTableStillDraws() {
		// 40 px over 5 columns leaves cells 8 px wide, less than the text margin
		grid.layout(0, 0, 40, 200);
		// Passes if drawing into a bitmap of the narrow size does not throw.
		grid.draw(new Canvas(Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void dragsSelectFromTheirStartCellAndLabelCellsEditTheBins() {
		// Dragged up and left, the range still runs from its top-left cell
		drag(3, 2, 1, 0);
		assertEquals(1, table.getStep());
		assertEquals(0, table.getSelectedRow());
		assertEquals(3, table.getSelectedColumn());
		assertEquals(2, table.getFocusIndex());
		// From the y label column the range stays in it: increment moves y bins 0 to 2
		float bin0 = table.getCellValue(0, 3);
		drag(0, 1, 2, 3);
		assertEquals(0, table.getSelectedColumn());
		host.a.findViewById(R.id.increment).performClick();
		// The y bin in row 3 lies inside the dragged rows 1 to 3, so the increment raises it by
		// one step.
		assertEquals(bin0 + 1, table.getCellValue(0, 3), 0f);
		// From the x label row it stays on that row
		drag(1, 4, 2, 1);
		assertEquals(4, table.getSelectedRow());
		assertEquals(4, table.getFocusIndex());
		// A long press on a label cell edits its bin; the corner cell holds none
		longPress(0, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The bin dialog's text field shows the bin as a whole number, here the incremented value.
		assertEquals(String.valueOf((int) (bin0 + 1)), TuningHost.find(dialog.getWindow().getDecorView(), EditText.class, null).getText().toString());
		host.confirm("5");
		assertEquals(5f, table.getCellValue(0, 3), 0f);
		longPress(0, 4);
		// The corner press opened no new dialog, so the latest one is still the bin dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void undoRestoresARangeEditCellByCellLastWrittenFirst() {
		table.selectRange(1, 0, 2, 0);
		table.addToSelection(7);
		table.addToSelection(1);
		// Each add writes both cells, so both read 7 + 1 = 8.
		assertEquals(8f, table.getCellValue(2, 0), 0f);
		host.click(R.id.undo);
		// One undo restores only cell (2, 0), the last written, to 7, so every cell write is its
		// own undo step.
		assertEquals(8f, table.getCellValue(1, 0), 0f);
		assertEquals(7f, table.getCellValue(2, 0), 0f);
		host.click(R.id.undo);
		assertEquals(7f, table.getCellValue(1, 0), 0f);
		host.click(R.id.undo);
		// Two more undos take back the first add, cell (2, 0) then cell (1, 0), leaving both at 0.
		host.click(R.id.undo);
		assertEquals(0f, table.getCellValue(1, 0), 0f);
		assertEquals(0f, table.getCellValue(2, 0), 0f);
	}

	private void drag(int fromCol, int fromRow, int toCol, int toRow) {
		// The grid splits evenly into five columns and five rows, and adding 0.5 aims at a cell's
		// centre; with a 500 px wide grid, column 1 is touched at x 150.
		float w = grid.getWidth() / 5f, h = grid.getHeight() / 5f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (fromCol + .5f) * w, (fromRow + .5f) * h, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (toCol + .5f) * w, (toRow + .5f) * h, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, (toCol + .5f) * w, (toRow + .5f) * h, 0));
	}

	private void longPress(int col, int row) {
		float w = grid.getWidth() / 5f, h = grid.getHeight() / 5f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (col + .5f) * w, (row + .5f) * h, 0));
		// Settling between the down and a release stamped 1000 ms later lets the long press fire
		// while the finger is held.
		host.settle();
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, (col + .5f) * w, (row + .5f) * h, 0));
		host.settle();
	}
}
