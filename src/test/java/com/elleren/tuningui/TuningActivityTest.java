package com.elleren.tuningui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elleren.PhoneHost;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.activity.PortEditorActivity;
import com.elleren.activity.Table3DActivity;
import com.elleren.h.model.BitEnumField;
import com.elleren.project.persisted.ECUSpecifics;
import com.elleren.tuningui.curve.CurveEditorFragment;
import com.elleren.tuningui.curve.TableEditorFragment;
import com.elleren.tuningui.curve.ValueEntryDialog;
import com.elleren.tuningui.view.TuningFormViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The tuning screen's jobs, from the dashboard's tuning item, with the demo ini and the ECU
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TuningActivityTest {
	private TuningHost host;

	@After
	public void stop() throws Exception {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void menuListsTheIniMenusAndAPickFillsThePager() throws Exception {
		// With false there is no connection, so the menu and pager are checked without ECU
		// traffic.
		host = new TuningHost(false);
		TuningActivity a = host.open();
		// The menu opens by itself and lists the ini's menus, upper-cased
		assertTrue(a.slidingMenu.h());
		ListView menu = TuningHost.find(a.getWindow().getDecorView(), ListView.class, null);
		assertNotNull(TuningHost.find(menu, TextView.class, "SETTINGS"));
		assertNotNull(TuningHost.find(menu, TextView.class, "TUNING"));

		// The Injection Constants entry shows a panel titled Engine Constants 1. The page
		// indicator's non-zero height depends on the layout that the host's settle runs.
		host.pick("SETTINGS", "Injection Constants");
		assertFalse(a.slidingMenu.h());
		assertEquals("Engine Constants 1", ((TextView) a.findViewById(R.id.title)).getText().toString());
		TuningFormViewPager pager = (TuningFormViewPager) a.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertNotNull(host.panel().findViewById(R.id.req_fuel));
		assertTrue(a.findViewById(R.id.page_indicator).getHeight() > 0);

		// A second pick replaces the panels
		host.pick("TUNING", "Warmup Enrichment");
		assertEquals(1, pager.getAdapter().getCount());
		assertNotNull(host.panel().findViewById(R.id.curveEditView));

		// Back opens the menu, then leaves
		a.onBackPressed();
		assertTrue(a.slidingMenu.h());
		assertFalse(a.isFinishing());
		// Only the second back press finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void formPanelsWriteEachChangeToTheEcu() throws Exception {
		host = new TuningHost(true);
		TuningActivity a = host.open();
		host.pick("SETTINGS", "Engine Constants");

		// Numeric row: the entry dialog's value reaches reqFuel (U16 at 0, 0.1 ms) on the ECU
		host.row("Required Fuel").performClick();
		host.enter("10.5");
		// Required Fuel 10.5 is stored in tenths: the two bytes at offset 0 become 0x00 0x69,
		// which ecuValue reads as 105.
		PhoneHost.await(() -> host.ecuValue(0, 2) == 105);
		// The write leaves the page unburned, so the burn item is enabled.
		assertTrue(a.getBurnItem().isEnabled());

		// Bit spinner, and the staging row enabled only while nInjectors > 1
		Spinner staging = (Spinner) host.row("Injector Staging").findViewById(R.id.tuning_ui_spinner);
		// With one injector the staging spinner starts disabled. Choosing 2 writes byte 3 and
		// enables it.
		assertFalse(staging.isEnabled());
		host.select((Spinner) host.row("Number of Injectors").findViewById(R.id.tuning_ui_spinner), "2");
		PhoneHost.await(() -> host.ecuValue(3, 1) == 2);
		assertTrue(staging.isEnabled());
		// ... polled each second, also when the value changes elsewhere
		((BitEnumField) ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition("main").findChannel("nInjectors")).selectOption("1");
		// Changing nInjectors straight in the definition, not through the UI, must also disable
		// staging once the one-second poll has run, hence 1100 ms on the looper.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertFalse(staging.isEnabled());

		// Command button: its controller command goes to the ECU
		TuningHost.find(host.panel(), Button.class, "Reset ECU").performClick();
		// Reset ECU is found by its label, and its command shows up in the relay's request log as
		// a chunk containing X.
		PhoneHost.await(() -> host.requests.contains("X"));
		// Burning here disables the burn item, so its enabled state after the slider write shows
		// that write made the page pending again.
		host.click(R.id.burn);

		host.pick("SETTINGS", "Options");
		assertNotNull(TuningHost.find(host.panel(), TextView.class, "Changes are sent to the ECU at once"));
		// Slider: a tap at its right end writes the top of divider's range (U08 at 54)
		SeekBar slider = TuningHost.find(host.panel(), SeekBar.class, null);
		// x is the right end of the track inside the padding, so the tap lands on the slider's
		// maximum, which is 8 for divider.
		float x = slider.getWidth() - slider.getPaddingRight();
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
		PhoneHost.await(() -> host.ecuValue(54, 1) == 8);
		assertTrue(a.getBurnItem().isEnabled());
		// Constant-map spinner: every constant of the chosen preset
		host.select((Spinner) host.row("Fuel preset").findViewById(R.id.spinner), "Large engine");
		// The preset writes both constants: reqFuel 14.0 as 140 at offset 0, and divider 4 at
		// offset 54.
		PhoneHost.await(() -> host.ecuValue(0, 2) == 140 && host.ecuValue(54, 1) == 4);
		// Select spinner: the chosen channel's offset in the realtime block (rpm at 2)
		host.select((Spinner) host.row("Logged channel").findViewById(R.id.spinner), "rpm");
		// The byte at 56 receives rpm's offset in the realtime block, which is 2.
		PhoneHost.await(() -> host.ecuValue(56, 1) == 2);
	}

	@Test
	public void specialFormsComputeFuelCalibrateTpsAndShowTheClock() throws Exception {
		host = new TuningHost(true);
		TuningActivity a = host.open();
		host.pick("SETTINGS", "Injection Constants");
		// reqFuel 12.8 * 1 injector / (divider 5 * (1 + alternating))
		TextView required = (TextView) host.panel().findViewById(R.id.req_fuel);
		assertEquals("1.28", required.getText().toString());
		// The calculator's result becomes the required fuel; reqFuel is derived back and written
		host.panel().findViewById(R.id.req_fuel_button).performClick();
		AlertDialog calc = (AlertDialog) ShadowDialog.getLatestDialog();
		// displacement (cc), cylinders, injector flow (lb/hr), air/fuel ratio
		ViewGroup fields = (ViewGroup) TuningHost.find(calc.getWindow().getDecorView(), EditText.class, null).getParent();
		// The parent of the first EditText holds the four inputs at children 1, 3, 5 and 7, which
		// the loop fills in the order of engine.
		String[] engine = {"1000", "8", "60", "14.7"};
		for (int i = 0; i < 4; i++) {
			((EditText) fields.getChildAt(2 * i + 1)).setText(engine[i]);
		}
		calc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// The shown required fuel follows the calculator to 1.33. The reqFuel written at offset 0
		// is the downloaded value in tenths, rounded as the await below does.
		assertEquals("1.33", required.getText().toString());
		TextView downloaded = (TextView) host.panel().findViewById(R.id.req_fuel_downloaded);
		PhoneHost.await(() -> host.ecuValue(0, 2) == Math.round(10 * Float.parseFloat(downloaded.getText().toString())));

		// TPS calibration: the dialog follows the live tpsADC and hands its range to the project
		host.pick("TOOLS", "Calibrate TPS");
		host.panel().findViewById(R.id.button).performClick();
		host.settle();
		ValueEntryDialog tps = (ValueEntryDialog) a.getSupportFragmentManager().findFragmentByTag("numeric_entry_dialog");
		TextView closed = (TextView) tps.getDialog().findViewById(R.id.tps_dialog_closed_adc_count);
		TextView full = (TextView) tps.getDialog().findViewById(R.id.tps_dialog_full_adc_count);
		// The counts update from the live tpsADC, so the test waits until full exceeds closed
		// rather than reading them at once.
		PhoneHost.await(() -> Integer.parseInt(full.getText().toString()) > Integer.parseInt(closed.getText().toString()));
		int low = Integer.parseInt(closed.getText().toString());
		int high = Integer.parseInt(full.getText().toString());
		((AlertDialog) tps.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// The range only widens while the dialog is open
		ECUSpecifics specifics = ElleRenApplication.getProject().getECUSpecifics();
		// Because the range can only widen, the saved bounds must enclose the last low and high
		// the dialog showed.
		assertTrue(specifics.getMinTpsAdc() <= low && specifics.getMaxTpsAdc() >= high);

		// The real-time clock ticks each second, and stops when its page goes
		host.pick("SETTINGS", "Real-time Clock");
		TextView clock = (TextView) host.panel().findViewById(R.id.localAndroidTime);
		PhoneHost.await(() -> clock.getText().length() > 0);
		String first = clock.getText().toString();
		// Two different texts prove at least one tick has happened.
		PhoneHost.await(() -> !clock.getText().toString().equals(first));
		host.pick("SETTINGS", "Options");
		String last = clock.getText().toString();
		// Sleeping past a second of wall-clock time and then running the looper would let any
		// leftover tick change the text, so the text must still equal the last value.
		Thread.sleep(1200);
		host.settle();
		assertEquals(last, clock.getText().toString());
	}

	@Test
	public void curveEditorMovesTheSelectedBinAndUndoesInOrder() throws Exception {
		host = new TuningHost(true);
		TuningActivity a = host.open();
		host.pick("TUNING", "Warmup Enrichment");
		CurveEditorFragment curve = (CurveEditorFragment) host.fragment();
		host.click(R.id.edit);
		View controls = a.findViewById(R.id.controls_container);
		// In edit mode the series control stays INVISIBLE on this page.
		assertEquals(View.INVISIBLE, controls.findViewById(R.id.series).getVisibility());
		// previous wraps from the first bin to the last; next then steps on to bin 2
		controls.findViewById(R.id.previous).performClick();
		// From bin 0, previous wraps to the last bin, and the three nexts then go to 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			controls.findViewById(R.id.next).performClick();
		}
		// Drag the cursor's crossing at bin 2 right and up: cltBins (S16 from 36) and wueBins
		// (U08 from 48)
		int clt = host.ecuValue(40, 2);
		int wue = host.ecuValue(50, 1);
		View graph = host.panel().findViewById(R.id.curveEditView);
		int inset = (int) a.getResources().getDimension(R.dimen.curveeditor_graph_inset);
		// The touch starts on bin 2's point, placed using the editor's own getScale and getCell
		// plus the graph's insets. It then moves 20 pixels right and 20 up, since screen y grows
		// downward.
		float x = 2 * inset + curve.getScale(2);
		float y = (int) (inset * 1.2f) + curve.getCell(0, 2);
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 20, y - 20, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 20, y - 20, 0));
		PhoneHost.await(() -> host.ecuValue(40, 2) > clt && host.ecuValue(50, 1) > wue);

		// Undo takes back the last write first: the y value, then the x value
		host.click(R.id.undo);
		// Each undo reverses one write, the last one first: wueBins comes back while cltBins still
		// holds its new value.
		PhoneHost.await(() -> host.ecuValue(50, 1) == wue);
		assertTrue(host.ecuValue(40, 2) > clt);
		host.click(R.id.undo);
		PhoneHost.await(() -> host.ecuValue(40, 2) == clt);
	}

	@Test
	public void tableEditorFollowsTheEngineAndEditsTheSelectedCells() throws Exception {
		host = new TuningHost(true);
		TuningActivity a = host.open();
		host.pick("TUNING", "VE Table");
		TableEditorFragment table = (TableEditorFragment) host.fragment();
		// The operating point follows the live rpm: its bin weights move and always sum to 1
		float[] first = new float[2];
		// findIndex fills in the two bin weights. The await needs a non-negative result and a
		// first weight that has moved away from its starting value.
		table.findIndex(first);
		float[] now = new float[2];
		PhoneHost.await(() -> table.findIndex(now) >= 0 && now[0] != first[0]);
		assertEquals(1f, now[0] + now[1], 1e-4f);

		host.click(R.id.edit);
		// Drag from the top-left value cell one cell right and down: VE cells 12, 13, 8 and 9
		// (veTable, U08 at 20, starts at 15 * (index + 1))
		View grid = host.panel().findViewById(R.id.tableEditView);
		// The grid is 5 by 5 view cells. Going by the cells named here, view column c and row r
		// hold VE cell 4 * (3 - r) + (c - 1), so (1, 0) is 12 and (2, 1) is 9.
		float w = grid.getWidth() / 5f, h = grid.getHeight() / 5f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1.5f * w, 0.5f * h, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2.5f * w, 1.5f * h, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2.5f * w, 1.5f * h, 0));
		View controls = a.findViewById(R.id.controls_container);
		// One increment and two decrements leave each start value 15 * (index + 1) one lower: 195,
		// 210, 135 and 150 become 194, 209, 134 and 149.
		controls.findViewById(R.id.increment).performClick();
		controls.findViewById(R.id.decrement).performClick();
		controls.findViewById(R.id.decrement).performClick();
		expectCells(194, 209, 134, 149);
		enterInDialog(controls, R.id.multiply, "0.5");
		// Halving gives 97, 104.5, 67 and 74.5, and the expected 105 and 75 show that halves are
		// rounded up.
		expectCells(97, 105, 67, 75);
		enterInDialog(controls, R.id.increment_by, "10");
		expectCells(107, 115, 77, 85);
		enterInDialog(controls, R.id.decrement_by, "4");
		expectCells(103, 111, 73, 81);

		// A long press on a cell sets its value: view cell (3, 2) is VE cell 6
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3.5f * w, 2.5f * h, 0));
		// Holding the press for a second of looper time before the up event makes it a long press,
		// which opens the value dialog that confirm fills.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 3.5f * w, 2.5f * h, 0));
		// (3, 2) maps to 4 * 1 + 2 = 6, outside the dragged selection, so undo restores its start
		// value of 15 * 7 = 105.
		host.confirm("77");
		PhoneHost.await(() -> host.ecuValue(20 + 6, 1) == 77);
		// Undo takes it back on the ECU
		host.click(R.id.undo);
		PhoneHost.await(() -> host.ecuValue(20 + 6, 1) == 105);
	}

	@Test
	public void burnBurnsThePendingPageAlsoWhenTheScreenCloses() throws Exception {
		host = new TuningHost(true);
		TuningActivity a = host.open();
		host.pick("SETTINGS", "Engine Constants");
		assertFalse(a.getBurnItem().isEnabled());
		// divider, U08 at 54: written at once, burned on Burn
		host.row("Injection Divider").performClick();
		host.enter("3");
		PhoneHost.await(() -> host.ecuValue(54, 1) == 3);
		// The burned copy still holds 5 until Burn is pressed.
		assertEquals(5, host.ecu.burned(0)[54]);
		host.click(R.id.burn);
		PhoneHost.await(() -> host.ecu.burned(0)[54] == 3);
		assertFalse(a.getBurnItem().isEnabled());

		host.row("Injection Divider").performClick();
		host.enter("6");
		PhoneHost.await(() -> host.ecuValue(54, 1) == 6);
		// Closing the screen with a write pending burns it too, so 6 reaches the burned copy
		// without a Burn click.
		host.tuning.pause().stop().destroy();
		PhoneHost.await(() -> host.ecu.burned(0)[54] == 6);
	}

	@Test
	public void tableOnlyEntryOpensThe3DViewAndPortEditEntryThePortEditor() throws Exception {
		host = new TuningHost(false);
		TuningActivity a = host.open();
		host.pick("TUNING", "VE 3D View");
		// A table-only entry starts Table3DActivity with the dialog name veMap instead of showing
		// a panel. Building that activity from the same intent checks that it can show VE Table.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("veMap", intent.getStringExtra("dialog"));
		Table3DActivity view3d = Robolectric.buildActivity(Table3DActivity.class, intent).setup().get();
		assertFalse(view3d.isFinishing());
		assertEquals("VE Table", view3d.getTitle().toString());

		host.pick("SETTINGS", "Port Editor");
		intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PortEditorActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(PortEditorActivity.class, intent).setup().get().isFinishing());
	}

	private void expectCells(int c12, int c13, int c8, int c9) throws InterruptedException {
		// Reads two adjacent U08 cells as one U16: cells 12 and 13 at 20 + 12 = 32, and cells 8
		// and 9 at 28. For example, 194 and 209 give 194 << 8 | 209 = 49873.
		PhoneHost.await(() -> host.ecuValue(32, 2) == (c12 << 8 | c13) && host.ecuValue(28, 2) == (c8 << 8 | c9));
	}

	private void enterInDialog(View controls, int button, String text) {
		// Opens a control's value dialog, then confirms the text in it.
		controls.findViewById(button).performClick();
		host.confirm(text);
	}

}
