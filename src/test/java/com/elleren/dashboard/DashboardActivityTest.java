/*
 * Each test starts DashboardActivity with frames paused and a capped frame rate, and waits for a
 * valid project. It then drives the activity with synthetic touches, options-menu and action-mode
 * items, and dialog clicks. Results are checked both in the live DashboardEditor model and in the
 * .msdash JSON files written to the project's dashboards directory. The activity and controller
 * fields are shared by all helpers. draw() lays out and renders the decor view at a fixed 480x800
 * or 800x480 so gauges paint, and idle() advances the main looper 20 ms. Gestures go through
 * press() and release(), menus through menu(), edit() and pageSettings(), and lists through
 * pick().
 */
package com.elleren.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.PhoneHost;
import com.elleren.activity.AboutActivity;
import com.elleren.activity.AppSettingsActivity;
import com.elleren.activity.ECUSettingsActivity;
import com.elleren.activity.FilePickerActivity;
import com.elleren.activity.LogFileListActivity;
import com.elleren.activity.StatusPageActivity;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.component.Drawn;
import com.elleren.dashboard.component.SvgComponent;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.dashboard.pager.DashboardPager;
import com.elleren.dashboard.persistence.TextAttributes;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.project.dialogs.ProjectListDialog;
import com.elleren.project.persisted.Project;
import com.elleren.tuningui.TuningActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.trevorpage.tpsvg.SVGView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The dashboard's jobs, driven through DashboardActivity as the app starts it, then the editor's
 * rules. Graphics stay LEGACY: under NATIVE the tile background's PNG cache is read through a
 * FileDescriptor that the JVM keeps closed without --add-opens java.base/java.io.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DashboardActivityTest {
	ActivityController<DashboardActivity> controller;
	DashboardActivity activity;

	@Before
	public void start() throws Exception {
		// Frames come only as the clock advances: the dashboard and the connection icon redraw
		// without end, and a capped frame rate keeps the pager from asking for every frame
		ShadowChoreographer.setPaused(true);
		PhoneHost.start();
		// The cap is stored before the activity is built, so the dashboard reads it when it
		// starts.
		AppPreferences.putStringByResId(R.string.prefkey_framerate_cap, "1");
		controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		activity = controller.get();
		// Project loading runs off the main thread; once it is VALID, one idle and one draw give
		// the pages real sizes for the touch coordinates used by the tests.
		PhoneHost.await(() -> ElleRenApplication.getProject().getState() == Project.State.VALID, 10000);
		idle();
		draw();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	/**
	 * Runs what is due on the main thread, with one frame: after an invalidate the queue holds its
	 * plain messages back until the next frame's layout pass.
	 */
	static void idle() {
		// Unlike EcuRig's idle, this advances the main looper 20 ms, long enough for one frame
		// plus the messages it releases.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	DashboardFragment fragment() {
		// The fragment is looked up by tag on every call because a rebuilt activity brings a new
		// fragment.
		return (DashboardFragment) activity.getSupportFragmentManager().findFragmentByTag("dashboard_fragment");
	}

	DashboardPager pager() {
		// The pager is the fragment view's first child; all touches are sent to it.
		return (DashboardPager) ((ViewGroup) fragment().getView()).getChildAt(0);
	}

	/** Lays out and draws the screen as a frame does. */
	void draw() {
		boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// These sizes match the mdpi qualifier, where one dip is one pixel, so test coordinates
		// are dips too.
		int w = land ? 800 : 480, h = land ? 480 : 800;
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		// The bitmap is thrown away; drawing only makes the gauges paint their current values.
		root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		idle();
	}

	static File dashboards() {
		// The project lives under the public external storage directory; pages are saved there as
		// <index>.msdash.
		return new File(Environment.getExternalStoragePublicDirectory(""), "DTADroid/Projects/DTA/dashboards");
	}

	static JsonObject msdash(int page) throws Exception {
		// Reads page n's saved JSON, for example 0.msdash for the first portrait page.
		try (FileReader reader = new FileReader(new File(dashboards(), page + ".msdash"))) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	/** One realtime block of the demo ECU (DTA.ini): tps at byte 4, coolantRaw (0.1 F) at bytes 5-6. */
	static void stage(int tps, int coolantTenths) throws Exception {
		// Coolant is big-endian in bytes 5-6: 2700 gives 0x0A, 0x8C and shows as 270.0F, and -400
		// gives 0xFE, 0x70.
		byte[] block = {0, 0, 0, 0, (byte) tps, (byte) (coolantTenths >> 8), (byte) coolantTenths, 0, 0, 0, 0, 0};
		ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().stageIncomingData(block);
		// Staged data is handled asynchronously, so this waits up to 100 x 10 ms for the tps
		// output variable to reach the staged value.
		for (int i = 0; i < 100 && OutputVariableRegistry.INSTANCE.getOutputVariable("tps").getValue() != tps; i++) {
			Thread.sleep(10);
		}
		// The pointer's spring lands on its target when a frame comes this long after the last
		Thread.sleep(250);
	}

	static void touch(View view, int action, long downTime, long time, float x, float y) {
		// Events carry meta state 0, and each one is recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press (held for a long press), moves in steps, and a release, on the dashboard. */
	void drag(float x, float y, float toX, float toY, boolean hold) {
		release(press(x, y, toX, toY, hold), toX, toY);
	}

	/** The press and moves of a drag; returns the press time. */
	long press(float x, float y, float toX, float toY, boolean hold) {
		DashboardPager pager = pager();
		// The same down time t is passed with every event of the gesture, so the pager treats them
		// as one gesture.
		long t = SystemClock.uptimeMillis();
		touch(pager, MotionEvent.ACTION_DOWN, t, t, x, y);
		if (hold) {
			// Holding the looper for a second lets the long-press timeout fire between down and
			// the first move.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// Four moves in even quarter steps. From 240,200 to 253,211 they go through 243.25,202.75,
		// 246.5,205.5, 249.75,208.25 and 253,211.
		for (int i = 1; i <= 4; i++) {
			touch(pager, MotionEvent.ACTION_MOVE, t, SystemClock.uptimeMillis(), x + (toX - x) * i / 4, y + (toY - y) * i / 4);
		}
		return t;
	}

	/** The release that ends a drag pressed at time t. */
	void release(long t, float toX, float toY) {
		touch(pager(), MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), toX, toY);
		// The idle after the up lets release handling, such as snapping, finish before asserts.
		idle();
	}

	/** The options menu as the action bar shows it: created, then prepared. */
	Menu menu() {
		Menu menu = new RoboMenu(activity);
		// A fresh menu is built and prepared on each call, so item visibility shows the state at
		// that moment.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	void click(int item) {
		// The item comes from a freshly prepared menu, so hidden or changed items are selected as
		// the activity would see them.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(item));
		idle();
	}

	/** An item of the edit mode's action bar. */
	void edit(int item) {
		// Edit-mode items exist only while fragment().actionMode is set, so this needs edit mode
		// to be active.
		fragment().actionMode.getMenu().performIdentifierAction(item, 0);
		idle();
	}

	/** Taps the row of a dialog's list that shows the given text. */
	void pick(String tag, String text) {
		// The dialog fragment's first child is its ListView.
		ListView list = (ListView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is either a TextView itself or holds one with id R.id.title; rows with neither
			// are skipped.
			TextView label = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.title));
			if (label != null && text.equals(label.getText().toString())) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		// A missing entry fails the test instead of silently picking nothing.
		throw new AssertionError(text + " not listed in " + tag);
	}

	View widgetSettings() {
		edit(R.id.menu_edit);
		// Opening the editor for the selected component shows the existing-widget settings
		// fragment.
		return activity.getSupportFragmentManager().findFragmentByTag("fragment_widget_settings_existing").getView();
	}

	/** Chooses an entry of the page settings menu. */
	void pageSettings(int choice) {
		edit(R.id.menu_options);
		// choice is a position in the page-options list: 0 background, 1 new page, 2 delete page,
		// in the order this test class uses them.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
		idle();
	}

	/** Picks a colour of an open ColorPickerDialog. */
	static void pickColour(int position) {
		GridView colours = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		// The colour picker applies a colour on an item click at that grid position.
		colours.performItemClick(colours.getAdapter().getView(position, null, colours), position, position);
	}

	@Test
	public void showsPagesOfGaugesThatFollowLiveValues() throws Exception {
		// First run: the bundled set is written to the project, portrait pages shown
		String[] files = dashboards().list();
		Arrays.sort(files);
		// Three files: two portrait pages and one landscape page.
		assertEquals("[0.msdash, 1.msdash, 2.msdash]", Arrays.toString(files));
		DashboardFragment fragment = fragment();
		assertEquals(2, fragment.dashboardSet.getPages().size());
		assertEquals(1, fragment.dashboardSet.getLandscapePages().size());

		// The first component of the first portrait page is cast to SvgComponent; it is the gauge
		// showing tps and coolant.
		SvgComponent gauge = (SvgComponent) fragment.dashboardSet.getPages().get(0).getComponents().iterator().next();
		stage(0, -400);
		draw();
		Drawn idle = Drawn.pointers(gauge);
		stage(50, 2700);
		draw();
		Drawn live = Drawn.pointers(gauge);
		assertTrue(live.texts.toString(), live.texts.contains("50%") && live.texts.contains("270.0F"));
		// Throttle pointer: from 135 degrees (lower left) at 0 % to straight up at 50 %
		RectF pointer0 = idle.path(0xFFFF3030, Paint.Style.FILL), pointer50 = live.path(0xFFFF3030, Paint.Style.FILL);
		// Both pointer shapes are found by fill colour. At 0 % the pointer reaches low in the
		// gauge, and at 50 % it reaches near the top.
		assertTrue(pointer0.bottom > 140 && pointer50.top < 30);
		// Coolant bar: empty at the minimum, the whole 60 degree arc at the maximum
		RectF bar0 = idle.path(0xFF5BB8DF, Paint.Style.STROKE), bar = live.path(0xFF5BB8DF, Paint.Style.STROKE);
		// The coolant bar is a stroked path: under 1 px wide at -40.0F, and over 80 px at 270.0F.
		assertTrue(bar0 + " " + bar, bar0.width() < 1 && bar.width() > 80);

		// A fling to the left shows the second portrait page
		DashboardPager pager = pager();
		// A 250 px move left in 40 ms is fast enough to count as a fling; the 3 s idle lets the
		// page scroll finish.
		long t = SystemClock.uptimeMillis();
		touch(pager, MotionEvent.ACTION_DOWN, t, t, 400, 400);
		touch(pager, MotionEvent.ACTION_MOVE, t, t + 20, 300, 400);
		touch(pager, MotionEvent.ACTION_UP, t, t + 40, 150, 400);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		draw();
		assertEquals(1, pager.getCurrentPage());
		assertSame(fragment.dashboardSet.getPages().get(1), fragment.dashboardSet.getCurrentPage());

		// The next start, turned to landscape, reads the set back from the files in page order and
		// shows the landscape page
		controller.pause().stop().destroy();
		// The "+land" qualifier only adds landscape to the current config, so the 480x800 mdpi
		// size stays and draw() swaps the sides.
		RuntimeEnvironment.setQualifiers("+land");
		controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		activity = controller.get();
		idle();
		DashboardEditor set = fragment().dashboardSet;
		// A different editor instance shows the set was rebuilt from the saved files, not kept in
		// memory.
		assertNotSame(fragment.dashboardSet, set);
		assertEquals("GaugeComponent,MultipleRowComponent", set.getPortraitPages().get(0).getComponents().iterator().next().getClass().getSimpleName()
				+ "," + set.getPortraitPages().get(1).getComponents().iterator().next().getClass().getSimpleName());
		// In landscape, the current page must be the first landscape page.
		assertSame(set.getLandscapePages().get(0), set.getCurrentPage());
	}

	@Test
	public void optionsMenuOpensEachScreenAndConnectNeedsAWayToTheEcu() throws Exception {
		// Parallel arrays: item i must start screens[i]. Both the status and alert items open
		// StatusPageActivity.
		int[] items = {R.id.ecu_settings, R.id.app_settings, R.id.viewlogs, R.id.status, R.id.alert, R.id.about, R.id.tuning, R.id.load_tune};
		Class<?>[] screens = {ECUSettingsActivity.class, AppSettingsActivity.class, LogFileListActivity.class, StatusPageActivity.class,
				StatusPageActivity.class, AboutActivity.class, TuningActivity.class, FilePickerActivity.class};
		for (int i = 0; i < items.length; i++) {
			click(items[i]);
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// intent from its own click.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// The alert item shows while a storage error is pending
		assertFalse(menu().findItem(R.id.alert).isVisible());
		// The data container's storage flag alone decides whether the alert item is visible when
		// the menu is prepared.
		ElleRenApplication.getDataContainer().setStorageUnavailable(true);
		assertTrue(menu().findItem(R.id.alert).isVisible());
		click(R.id.project_load);
		// Project load shows ProjectListDialog under the tag "fragment" instead of starting an
		// activity.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ProjectListDialog);

		// Without Wi-Fi there is no way to the ECU
		click(R.id.connect);
		// PhoneHost.start() alone gives no Wi-Fi, so Connect shows this dialog instead of
		// connecting.
		assertEquals(activity.getString(R.string.no_connection_path_available), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void connectTappedBeforeTheServiceIsBoundSendsNothing() throws Exception {
		// With TCP configured, a path to the ECU exists, so only the missing binding can stop the
		// connect.
		PhoneHost.useTcp(29001);
		controller.pause().stop().destroy();
		// The binding is answered on a later turn of the main looper: the tap comes first
		controller = Robolectric.buildActivity(DashboardActivity.class).create().start().resume();
		activity = controller.get();
		click(R.id.connect);
		assertNotNull(activity.commService);
		// The bound service must not have started connecting, and the item must still read
		// Connect.
		assertFalse(activity.commService.isConnecting());
		assertEquals(activity.getString(R.string.connect), menu().findItem(R.id.connect).getTitle().toString());
	}

	@Test
	public void editModeArrangesComponentsAndSavesOnLeaving() throws Exception {
		DashboardEditor set = fragment().dashboardSet;
		DashboardPage page = set.getCurrentPage();
		List<DashboardComponent> components = new ArrayList<DashboardComponent>(page.getComponents());
		// Page order is drawing order; big is at index 0 and small at index 1 before raise.
		DashboardComponent big = components.get(0), small = components.get(1);

		// A long press enters edit mode with the pressed gauge selected
		drag(240, 200, 240, 200, true);
		assertTrue(set.isActive());
		assertNotNull(fragment().actionMode);
		assertSame(big, set.getSelectedComponent());

		// Dragged by 13,11 it follows the press, then on release lands on the 20 dip grid. Dragged
		// by its handle it follows the press too, then on release takes the corner to the grid point
		// (360,300), and the round design stays square
		float x = big.getX(), y = big.getY(), width = big.getWidth();
		// During the drag, the component's position follows the finger exactly. The release then
		// snaps it to (60, 60).
		long t = press(240, 200, 253, 211, false);
		assertEquals((x + 13) + "," + (y + 11), big.getX() + "," + big.getY());
		release(t, 253, 211);
		assertEquals("60.0,60.0", big.getX() + "," + big.getY());
		// The press at 470,470 lands on the resize handle; moving 95 to the left shrinks the width
		// by 95 while held.
		t = press(470, 470, 375, 300, false);
		assertEquals(width - 95, big.getWidth(), 0);
		release(t, 375, 300);
		// After release, both sides are 300, so the round design keeps its square shape.
		assertEquals("300.0,300.0", big.getWidth() + "," + big.getHeight());

		edit(R.id.menu_rotation);
		// Raise moves the selected component to the end of the list, which puts big at index 1 of
		// two.
		edit(R.id.menu_raise);
		assertSame(big, new ArrayList<DashboardComponent>(page.getComponents()).get(1));
		// Duplicate selects the new copy, so the following delete removes the copy, not big.
		edit(R.id.menu_duplicate);
		DashboardComponent copy = set.getSelectedComponent();
		assertEquals(3, page.getComponents().size());
		assertEquals(big.getWidth(), copy.getWidth(), 0);
		edit(R.id.menu_delete);
		assertFalse(page.getComponents().contains(copy));

		edit(R.id.menu_add);
		// Item 0 of the add dialog adds a component and opens its settings, which are dismissed
		// with the defaults kept.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		assertEquals(3, page.getComponents().size());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_component_settings"));
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_component_settings")).dismiss();

		// Text positions: the selected gauge's moveable texts are dragged one at a time
		drag(240, 700, 240, 700, false);
		assertSame(small, set.getSelectedComponent());
		edit(R.id.menu_textpositions);
		// In text-position mode, drags move one text at a time: the first by +10,-10, then after
		// Next the second by -10,+20.
		drag(200, 600, 210, 590, false);
		edit(R.id.menu_next);
		drag(200, 600, 190, 620, false);
		Set<String> offsets = new HashSet<String>();
		for (TextAttributes text : small.getModel().getTextAttributes().values()) {
			offsets.add(text.offsetX + "," + text.offsetY);
		}
		assertEquals(new HashSet<String>(Arrays.asList("10.0,-10.0", "-10.0,20.0")), offsets);
		// The component itself is not moved by those drags.
		assertEquals("120.0,480.0", small.getX() + "," + small.getY());
		// Leaving text positions returns to the edit menu
		fragment().actionMode.finish();
		// The first finish only leaves text-position mode; after 100 ms the edit action mode is
		// back with its Edit item.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(set.isActive());
		assertNotNull(fragment().actionMode.getMenu().findItem(R.id.menu_edit));

		// Done: edit mode ends and the page is written
		fragment().actionMode.finish();
		idle();
		assertFalse(set.isActive());
		// Because of the raise, saved index 0 is small (its text offsets), index 1 is big
		// (rotated, 300 wide at x 60), and index 2 is the added gauge.
		JsonArray saved = msdash(0).getAsJsonArray("components");
		assertEquals(3, saved.size());
		JsonObject first = saved.get(0).getAsJsonObject(), second = saved.get(1).getAsJsonObject();
		assertEquals(90, second.get("rotation").getAsInt());
		assertEquals(300, second.get("width").getAsInt());
		assertEquals(60, second.get("xPos").getAsInt());
		assertEquals("gauge_circular_analogue_4aa.svg", saved.get(2).getAsJsonObject().get("designResourceURI").getAsString());
		Set<String> savedOffsets = new HashSet<String>();
		for (Map.Entry<String, JsonElement> text : first.getAsJsonObject("textAttributesMap").entrySet()) {
			savedOffsets.add(text.getValue().getAsJsonObject().get("offsetX").getAsFloat() + "," + text.getValue().getAsJsonObject().get("offsetY").getAsFloat());
		}
		assertEquals(offsets, savedOffsets);
	}

	@Test
	public void widgetSettingsApplyDesignChannelRepeatGridAndTrendColour() throws Exception {
		// A held press on the big gauge enters edit mode with it selected before the settings are
		// opened.
		drag(240, 200, 240, 200, true);
		View settings = widgetSettings();
		Spinner designs = (Spinner) settings.findViewById(R.id.widget_design_select_spinner);
		View preview = designs.getAdapter().getView(0, null, designs);
		assertTrue(preview.findViewById(R.id.svg_image) instanceof SVGView);
		assertEquals("Gauge circular analogue 3", ((TextView) preview.findViewById(R.id.svg_title)).getText().toString());
		ViewGroup sources = (ViewGroup) settings.findViewById(R.id.component_source_select_rows_container);
		// The current design has two source rows; design 0 takes one, so picking it drops a row.
		assertEquals(2, sources.getChildCount());
		designs.setSelection(0);
		idle();
		assertEquals(1, sources.getChildCount());
		// Tapping a source row opens the channel category list, then the channel list.
		sources.getChildAt(0).performClick();
		idle();
		pick("fragment_component_channel_category", "main Engine");
		pick("fragment_component_channel", "Engine Speed");
		assertEquals("Engine Speed", ((TextView) sources.getChildAt(0).findViewById(R.id.gauge_source_channel)).getText().toString());
		settings.findViewById(R.id.button_accept).performClick();
		idle();
		fragment().actionMode.finish();
		idle();
		JsonObject gauge = msdash(0).getAsJsonArray("components").get(0).getAsJsonObject();
		assertEquals("gauge_circular_analogue_3.svg", gauge.get("designResourceURI").getAsString());
		// The channel shown as Engine Speed is saved under the variable name main.rpmGauge.
		assertEquals("main.rpmGauge", gauge.getAsJsonArray("sourceVariableNames").get(0).getAsString());

		// Second page: an indicator repeated on a 2x2 grid, a histogram's trend colour
		pager().setCurrentPage(1);
		drag(240, 100, 240, 100, true);
		settings = widgetSettings();
		Spinner repeat = (Spinner) settings.findViewById(R.id.repeat_xy_spinner);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.multiple_row).getVisibility());
		// Spinner position 3 gives a 2x2 repeat, which needs four source rows, one per cell.
		repeat.setSelection(3);
		idle();
		assertEquals(4, ((ViewGroup) settings.findViewById(R.id.component_source_select_rows_container)).getChildCount());
		settings.findViewById(R.id.button_accept).performClick();
		idle();
		// Already in edit mode, so a tap at 240,280 selects the histogram without holding.
		drag(240, 280, 240, 280, false);
		settings = widgetSettings();
		settings.findViewById(R.id.histogram_trend_color).performClick();
		idle();
		pickColour(2);
		// The colour is read from the swatch after the pick and compared with the saved
		// trendLineColour.
		int colour = ((ColorDrawable) settings.findViewById(R.id.histogram_trend_color).getBackground()).getColor();
		settings.findViewById(R.id.button_accept).performClick();
		idle();
		fragment().actionMode.finish();
		idle();
		JsonArray second = msdash(1).getAsJsonArray("components");
		assertEquals("2x2", second.get(0).getAsJsonObject().get("rows") + "x" + second.get(0).getAsJsonObject().get("columns"));
		assertEquals(colour, second.get(1).getAsJsonObject().get("trendLineColour").getAsInt());
		assertTrue(colour != -10766113);
	}

	@Test
	public void pageSettingsAddAndDeletePagesAndStyleTheBackground() throws Exception {
		DashboardEditor set = fragment().dashboardSet;
		DashboardPage second = set.getPages().get(1);
		// A held press low in the left corner enters edit mode from the page itself.
		drag(20, 700, 20, 700, true);
		// A new page is inserted after the current one and becomes current, giving three pages.
		pageSettings(1);
		assertEquals(3, set.getPages().size());
		assertSame(set.getPages().get(1), set.getCurrentPage());
		pageSettings(2);
		// button1 is the dialog's positive button, which confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idle();
		assertEquals(2, set.getPages().size());
		assertSame(set.getPages().get(0), set.getCurrentPage());
		// The current page is now the original first page, so deleting it leaves second, the
		// former second page, as the only portrait page.
		pageSettings(2);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idle();
		assertSame(second, set.getCurrentPage());

		// The last page cannot be deleted: the menu offers only the background and a new page
		edit(R.id.menu_options);
		// With one page left, the options list has two entries instead of three.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		View background = activity.getSupportFragmentManager().findFragmentByTag("fragment_dashboard_background_settings").getView();
		// The colour controls are hidden until the background type spinner is set to position 0,
		// which is saved as COLOUR; the tile spinner is then hidden.
		assertEquals(View.GONE, background.findViewById(R.id.background_colour_container).getVisibility());
		((Spinner) background.findViewById(R.id.background_type_spinner)).setSelection(0);
		idle();
		assertEquals(View.GONE, background.findViewById(R.id.tile_select_spinner).getVisibility());
		background.findViewById(R.id.background_colour_block).performClick();
		idle();
		pickColour(3);
		// The pick is applied to the page at once, and the swatch shows the same colour before
		// Accept.
		int colour = second.getBackgroundColour();
		assertEquals(colour, ((ColorDrawable) background.findViewById(R.id.background_colour_block).getBackground()).getColor());
		((Spinner) background.findViewById(R.id.grid_interval_spinner)).setSelection(5);
		((SeekBar) background.findViewById(R.id.seekbar_light_spot)).setProgress(30);
		((SeekBar) background.findViewById(R.id.seekbar_light_gradient)).setProgress(60);
		// Before Accept, spinner position 5 sets the grid interval, saved as 10 dip, and the two
		// seek bars set 30 and 60 percent.
		background.findViewById(R.id.button_accept).performClick();
		idle();

		fragment().actionMode.finish();
		idle();
		// Deleting pages also removes their files: one portrait and one landscape page remain, so
		// two files.
		assertEquals(2, dashboards().list().length);
		JsonObject page = msdash(0);
		assertEquals("COLOUR", page.get("backgroundType").getAsString());
		assertEquals(colour, page.get("backgroundColour").getAsInt());
		assertTrue(colour != 1052688);
		assertEquals("10,30,60", page.get("snapGridIntervalDip") + "," + page.get("lightSpotPercent") + "," + page.get("lightGradientPercent"));
	}

	@Test
	public void editorKeepsComponentsHalfOnThePageAndFreeDesignsTakeTheCorner() throws Exception {
		DashboardEditor set = fragment().dashboardSet;
		DashboardComponent gauge = set.getCurrentPage().getComponents().iterator().next();
		drag(240, 200, 240, 200, true);
		// Dragged far past an edge, it stops half off the page, then snaps to the nearest grid line
		drag(240, 200, -400, -400, false);
		assertEquals("-200.0,-200.0", gauge.getX() + "," + gauge.getY());
		// Dragged past the bottom-right, the gauge's position is the pager's size less 200,
		// rounded to the 20 dip grid; for a 480 px wide pager, x is 280.
		drag(100, 100, 900, 1200, false);
		assertEquals(Math.round((pager().getWidth() - 200) / 20f) * 20 + "," + Math.round((pager().getHeight() - 200) / 20f) * 20,
				(int) gauge.getX() + "," + (int) gauge.getY());
		// A press on no component drops the selection
		drag(40, 300, 40, 300, false);
		assertNull(set.getSelectedComponent());

		// The indicator's design has no fixed aspect: it takes the snapped corner as it is
		fragment().actionMode.finish();
		idle();
		pager().setCurrentPage(1);
		DashboardComponent indicator = set.getCurrentPage().getComponents().iterator().next();
		drag(240, 100, 240, 100, true);
		// The handle drag ends at a snapped corner; with no fixed aspect, width and height become
		// 260 and 180 on their own.
		drag(470, 190, 333, 247, false);
		assertEquals("260.0,180.0", indicator.getWidth() + "," + indicator.getHeight());
	}
}
