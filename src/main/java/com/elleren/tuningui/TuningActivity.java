/*
 * Hosts the tuning screen: a swipeable pager of form panels for one ECU dialog and page, a menu
 * fragment held either in the layout or in a sliding menu, and action bar items for burn, undo and
 * edit. onSelected rebuilds the pager items. Burn, undo, refresh and state updates from the
 * activity go to every registered PagePanelListener. Constant changes are tracked in
 * pendingBurnPage, which is handed to CommandDispatcher when another page changes, on burn and on
 * destroy. The selection (namespace, dialog, page) is saved in the bundle and replayed once on
 * first window focus.
 */
package com.elleren.tuningui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elleren.ElleRenApplication;
import com.elleren.activity.ElleRenFragmentActivityBase;
import com.elleren.activity.PortEditorActivity;
import com.elleren.activity.Table3DActivity;
import com.elleren.command.TextCommand;
import com.elleren.command2.CommandDispatcher;
import com.elleren.dialog2.Dialog2;
import com.elleren.dialog2.Direction;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.KeyValue;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.logger.graph.TableDefinition;
import com.elleren.h.model.DataField;
import com.elleren.shape.TriangleShape;
import com.elleren.tuningui.curve.ActionPanel;
import com.elleren.tuningui.curve.FormInteractionListener;
import com.elleren.tuningui.curve.MenuFragment;
import com.elleren.tuningui.curve.NumericEntryDialog;
import com.elleren.tuningui.curve.NumericEntryListener;
import com.elleren.tuningui.curve.RangeListener;
import com.elleren.tuningui.curve.SelectionListener;
import com.elleren.tuningui.curve.ValueEntryDialog;
import com.elleren.tuningui.forms.TpsForm;
import com.elleren.tuningui.forms.TuningFormAttacher;
import com.elleren.tuningui.forms.TuningUiForm;
import com.elleren.tuningui.history.HistoryLogger;
import com.elleren.tuningui.item.TuningItem;
import com.elleren.tuningui.item.TuningItemFactory;
import com.elleren.tuningui.item.TuningItemMerger;
import com.elleren.tuningui.view.PanelPagerAdapter;
import com.elleren.tuningui.view.TuningFormViewPager;
import com.elleren.widget.pagerindicator.DrawablePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TuningActivity extends ElleRenFragmentActivityBase implements ViewPager.OnPageChangeListener, ActionMode.Callback,
		TuningActivityListener, FormInteractionListener, SelectionListener, RangeListener, NumericEntryListener {
	private static final String TAG = TuningActivity.class.getName();
	/**
	 * Only non-null when the layout has no menu frame; every use of it in this class is
	 * null-checked, so the activity also works with an in-layout menu.
	 */
	SlidingMenu slidingMenu;
	private TuningFormViewPager viewPager;
	private TextView titleView;
	private String pageName;

	private String ecuDefinitionNamespace;

	/**
	 * Resolved from the namespace in onSelected; burn, parameter and text commands are sent
	 * against it, so they need a selection first.
	 */
	private EcuSession ecuDefinition;

	private static final String STATE_ECUDEFINITION_NAMESPACE = "STATE_ECUDEFINITION_NAMESPACE";

	private static final String STATE_DIALOG_NAME = "STATE_DIALOG_NAME";

	private static final String STATE_PAGE = "STATE_PAGE";
	private String dialogName;
	/**
	 * Page with changed constants not yet queued, or -1 when there is none; see onConstantChanged
	 * and burnPage.
	 */
	private int pendingBurnPage;
	/**
	 * Created in onCreate or addPanel, whichever runs first.
	 */
	private ArrayList<PagePanelListener> panels;
	private MenuItem burnItem;
	private MenuItem undoItem;
	private DrawablePageIndicator pageIndicator;
	private boolean editEnabled;

	private ActionMode actionMode;

	/**
	 * Icon stashed while edit is disabled, so onPrepareOptionsMenu can put it back when edit is
	 * re-enabled.
	 */
	private Drawable editIcon;
	/**
	 * Namespace handed to ValueEntryDialog; set together with ecuDefinition in onSelected.
	 */
	private String activeNamespace;
	/**
	 * Form that receives the typed text in onValueEntered.
	 */
	private TuningUiForm numericEntryTarget;
	/**
	 * Form that receives the range in onRangeChanged; it must be a TpsForm because of the cast
	 * there.
	 */
	private TuningUiForm intEntryTarget;

	/**
	 * Set after the panels are rebuilt and cleared once onAttachFragment has read the edit state
	 * from page 0.
	 */
	private boolean panelsInflated;
	/**
	 * Zero-width view whose position marks where the menu selector points; only created together
	 * with the sliding menu.
	 */
	private View spacerView;
	/**
	 * True once the selector was detached for an out-of-range offset, so further out-of-range
	 * calls skip detaching again.
	 */
	private boolean menuHidden;
	/**
	 * Selector arrow height in pixels; it also widens the accepted offset range in
	 * updateMenuOffset by this much on each side.
	 */
	private int arrowHeight;

	public TuningActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null gives the superclass no saved state; the menu fragment is created again
		// below, with the saved bundle as its arguments.
		super.onCreate(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pendingBurnPage = -1;
		if (panels == null) {
			panels = new ArrayList<PagePanelListener>();
		}

		setContentView(R.layout.tuning_fragment_layout);

		viewPager = (TuningFormViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PanelPagerAdapter(getSupportFragmentManager()));
		titleView = (TextView) findViewById(R.id.title);

		pageIndicator = (DrawablePageIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(this);

		// The layout has no menu frame, so the menu is hosted in a sliding menu
		if (findViewById(R.id.menu_frame) == null) {
			// configure the SlidingMenu
			slidingMenu = new SlidingMenu(this);
			slidingMenu.attachToActivity(this, 0);
			slidingMenu.l();
			slidingMenu.c(R.drawable.shadow);
			slidingMenu.j();
			slidingMenu.a(0.35f);
			slidingMenu.b(0);
			slidingMenu.a(R.layout.menu_frame);

			// configure the callout
			ShapeDrawable shape = new ShapeDrawable(new TriangleShape());
			shape.getPaint().setColor(getResources().getColor(R.color.tuning_menu_triangle_right));
			shape.getPaint().setStyle(Paint.Style.FILL);

			int width = (int) getResources().getDimension(R.dimen.tuning_menu_selector_arrow_width);
			arrowHeight = (int) getResources().getDimension(R.dimen.tuning_menu_selector_arrow_height);
			// The filled triangle is drawn to fill a bitmap of arrow width by arrowHeight pixels,
			// and that bitmap becomes the menu's selector image.
			Bitmap bmp = Bitmap.createBitmap(width, arrowHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			shape.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			shape.draw(canvas);

			slidingMenu.setSelectorBitmap(bmp);
			slidingMenu.m();

			// Create a view for positioning the menu
			spacerView = new View(this);
			// This LinearLayout is never attached to the window; updateMenuOffset positions the
			// spacer by hand.
			LinearLayout layout = new LinearLayout(this);
			layout.addView(spacerView);

		}

		Fragment fragment = new MenuFragment();
		// The bundle that onSaveInstanceState filled from the previous menu fragment becomes the
		// new fragment's arguments.
		fragment.setArguments(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, fragment).commit();

		// The selection is restored only when a dialog name was saved; onWindowFocusChanged then
		// replays it.
		if (savedInstanceState != null && savedInstanceState.getString(STATE_DIALOG_NAME) != null) {
			ecuDefinitionNamespace = savedInstanceState.getString(STATE_ECUDEFINITION_NAMESPACE);
			dialogName = savedInstanceState.getString(STATE_DIALOG_NAME);
			pageName = savedInstanceState.getString(STATE_PAGE);
		}

	}

	/**
	 * Stops the saved selection from being replayed more than once; onSelected sets it as well.
	 */
	private boolean stateRestored = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Replaying on focus rather than in onCreate gives the pager time to be laid out, since
		// onSelected throws when the pager's width or height is zero.
		if (hasFocus) {
			if (dialogName != null) {
				if (!stateRestored) {
					onSelected(ecuDefinitionNamespace, dialogName, pageName);
					stateRestored = true;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The menu fragment writes its state into this same bundle, so onCreate gets that state
		// back as the new fragment's arguments.
		Fragment f = (getSupportFragmentManager().findFragmentById(R.id.menu_frame));
		if (f != null) {
			f.onSaveInstanceState(savedInstanceState);
		}
		savedInstanceState.putString(STATE_ECUDEFINITION_NAMESPACE, ecuDefinitionNamespace);
		savedInstanceState.putString(STATE_DIALOG_NAME, dialogName);
		savedInstanceState.putString(STATE_PAGE, pageName);

	}

	/**
	 * Move the menu selector to the given vertical offset, detaching it once when the offset is out of range.
	 * 
	 * @param y
	 *            vertical offset of the selected menu entry
	 */
	public final void updateMenuOffset(final int y) {
		if (slidingMenu != null) {
			// Example with arrowHeight 20 and a menu 800 pixels high: offsets from -19 to 819 move
			// the spacer to y and pass it to the menu; -20 or 820 pass null instead, but only on
			// the first such call, until an in-range offset clears menuHidden.
			if (y > -arrowHeight && y < slidingMenu.getHeight() + arrowHeight) {
				spacerView.layout(0, y, 0, y + 1);
				slidingMenu.b(spacerView);
				slidingMenu.n();
				menuHidden = false;
			} else {
				if (!menuHidden) {
					slidingMenu.b(null);
					slidingMenu.n();
					menuHidden = true;
				}
			}
		}
	}

	/**
	 * Determine whether a sliding menu is in use.
	 */
	public final boolean hasSlidingMenu() {
		return slidingMenu != null;
	}

	/**
	 * Detach the view the menu selector is positioned on.
	 */
	public final void detachMenuView() {
		if (slidingMenu != null) {
			slidingMenu.b(null);
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.getDecorView().getBackground().setDither(true);

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (slidingMenu != null) {
			// MenuOpenRunnable is posted 50 ms later only when no page was saved.
			if (savedInstanceState == null || savedInstanceState.getString(STATE_PAGE) == null) {
				Handler handler = new Handler();
				handler.postDelayed(new MenuOpenRunnable(this), 50);
			}
		}
	}

	@Override
	public final void onSelected(String ecuDefinitionNamespace, String dialog, String page) {
		// The selection fields are set first, so onSaveInstanceState records them even if building
		// the pager throws below.
		this.ecuDefinitionNamespace = ecuDefinitionNamespace;
		this.dialogName = dialog;
		this.pageName = page;

		// Before the pager content is replaced, any open edit action mode is finished, the
		// indicator is unbound and edit is disabled.
		if (actionMode != null) {
			actionMode.finish();
		}

		pageIndicator.setViewPager((ViewPager) null);
		setEditMode(false);

		HistoryLogger.INSTANCE.addToHistory(dialog, page);

		ecuDefinition = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuDefinitionNamespace);
		activeNamespace = ecuDefinitionNamespace;
		LayoutInflater lf = getLayoutInflater();

		// The name is tried as a controller dialog for the page, as a gauge name and as a dialog
		// key; any match builds pager panels.
		Dialog2 controllerDialog = ecuDefinition.getController().findDialog(dialog, page);
		TableDefinition tableDef = ecuDefinition.findGaugeByName(dialog);
		GraphDefinition graphDef = ecuDefinition.findDialogByKey(dialog);

		// With no match, the name is tried as a gauge label; if one is found, Table3DActivity is
		// opened with the same namespace, dialog and page extras instead of the pager.
		if (controllerDialog == null && tableDef == null && graphDef == null) {
			TableDefinition myTable = ecuDefinition.findGaugeByLabel(dialog);
			if (myTable != null) {
				titleView.setText(myTable.getId());
				Intent table3DActivityIntent = new Intent(this, Table3DActivity.class);
				table3DActivityIntent.putExtra("ecu_definition_namespace", ecuDefinitionNamespace);
				table3DActivityIntent.putExtra("dialog", dialog);
				table3DActivityIntent.putExtra("page", page);
				startActivity(table3DActivityIntent);
			}
		} else if (controllerDialog != null || tableDef != null || graphDef != null) {
			// Title precedence: controller dialog label, then table id, then graph title.
			if (controllerDialog != null) {
				titleView.setText(controllerDialog.getLabel());
			} else {
				if (tableDef != null) {
					titleView.setText(tableDef.getId());
				} else {
					if (graphDef != null) {
						titleView.setText(graphDef.getTitle());
					}
				}
			}

			int width = findViewById(R.id.viewpager).getWidth();
			int height = findViewById(R.id.viewpager).getHeight();

			// Panel views are sized from the pager, so a pager that has not been laid out is
			// rejected here, before any views are built.
			if (width == 0 || height == 0) {
				throw new android.util.AndroidRuntimeException(
						"TuningFormViewPager needs to be child of container that already has layout width and height");
			}

			Log.d(TAG, "Inflate panels");
			// Order: items are created for the dialog and page, views are built at the pager size,
			// forms are bound to them, and adjacent items are merged before the list reaches the
			// adapter.
			List<TuningItem> items = TuningItemFactory.createItems(ecuDefinitionNamespace, null, dialog, page, null,
					Direction.UNDEFINED);

			Log.d(TAG, "Create views");
			TuningItemFactory.buildViews(items, width, height, this);

			Log.d(TAG, "Bind controllers");
			TuningFormAttacher.attachForms(this, items, lf.getContext(), ecuDefinitionNamespace, page);

			Log.d(TAG, "Optimise and merge");
			TuningItemMerger.mergeAdjacent(items);

			// Lets onAttachFragment set edit mode from page 0 once that page's fragment attaches.
			panelsInflated = true;
			pageIndicator.setViewPager(viewPager);
			pageIndicator.setOnPageChangeListener(this);

			((PanelPagerAdapter) viewPager.getAdapter()).setListener(this);
			((PanelPagerAdapter) viewPager.getAdapter()).setPanels2(items);
			pageIndicator.notifyDataSetChanged();
		}

		// Whatever the lookups above found, the std_port_edit dialog also opens PortEditorActivity
		// with the same extras.
		if (dialog.equals("std_port_edit")) {
			Intent portEditorIntent = new Intent(this, PortEditorActivity.class);
			portEditorIntent.putExtra("ecu_definition_namespace", ecuDefinitionNamespace);
			portEditorIntent.putExtra("dialog", dialog);
			portEditorIntent.putExtra("page", page);
			startActivity(portEditorIntent);
		}

		if (slidingMenu != null) {
			// This is the same menu value that onPageSelected sets for page 0.
			slidingMenu.b(1);
			slidingMenu.f();
		}
		// Marks the selection as applied, so a later focus gain does not replay it.
		stateRestored = true;
	}

	@Override
	public final void showNumericEntryDialog(TuningUiForm target, String name, String value) {
		this.numericEntryTarget = target;
		FragmentManager fm = getSupportFragmentManager();
		NumericEntryDialog neditDialog = NumericEntryDialog.newInstance(name, value);
		neditDialog.show(fm, "numeric_entry_dialog");
	}

	@Override
	public final void onValueEntered(String value) {
		// A value that arrives with no target set is dropped.
		if (numericEntryTarget != null) {
			numericEntryTarget.applyInput(value);
		}
	}

	@Override
	public final void showValueEntryDialog(TuningUiForm target, String name) {
		this.intEntryTarget = target;
		FragmentManager fm = getSupportFragmentManager();
		ValueEntryDialog vedialog = ValueEntryDialog.newInstance(activeNamespace, name);
		// Both entry dialogs use the same fragment tag, numeric_entry_dialog.
		vedialog.show(fm, "numeric_entry_dialog");
	}

	@Override
	public final void onRangeChanged(int start, int end) {
		// The start and end values go to the TpsForm's calibration.
		if (intEntryTarget != null) {
			((TpsForm) intEntryTarget).applyCalibration(start, end);
		}
	}

	@Override
	public void onBackPressed() {
		// When a sliding menu exists and h() returns false, back calls d() instead of leaving the
		// activity; otherwise the default back handling runs.
		if (slidingMenu != null && !slidingMenu.h()) {
			slidingMenu.d();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Edit mode follows the page now shown: it is on only for an ActionPanel that has edit
		// controls and reports edit enabled, and a missing fragment turns it off.
		ActionPanel p = (ActionPanel) viewPager.getPageFragment(viewPager.getCurrentItem());
		setEditMode(p != null && p.hasEditControls() && p.isEditEnabled());

		if (slidingMenu != null) {
			// Page 0 uses menu value 1, and every later page uses 0.
			switch (position) {
				case 0:
					slidingMenu.b(1);
					break;
				default:
					slidingMenu.b(0);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any page still pending is handed to CommandDispatcher when the activity is destroyed.
		burnPage();
	}

	/**
	 * Enable or disable the undo button
	 * 
	 * @param undoEnabled
	 *            true if undo item should be enabled
	 */
	public final void setUndoEnabled(boolean undoEnabled) {
		// Requires onCreateOptionsMenu to have run, since undoItem is only assigned there.
		undoItem.setEnabled(undoEnabled);
	}

	public final MenuItem getBurnItem() {
		return burnItem;
	}

	@Override
	public final void onHostDetached() {
		// Panel states are updated only once the options menu exists; undo is disabled whenever
		// its item exists.
		if (burnItem != null) {
			updatePanels();
		}
		if (undoItem != null) {
			undoItem.setEnabled(false);
		}
	}

	private void updatePanels() {
		for (PagePanelListener b : panels) {
			b.updateState();
		}
	}

	@Override
	public final void onHostAttached() {
	}

	private void onConstantChanged(int page) {
		Log.d(TAG, "Constant value changed at page " + page);
		// Example: with page 2 pending, a change on page 3 first hands page 2 to burnPage and then
		// makes 3 pending; further changes on page 3 queue nothing until a burn, a destroy or a
		// change on another page.
		if (page != pendingBurnPage) {
			burnPage();
		}
		pendingBurnPage = page;
		burnItem.setEnabled(true);
	}

	private void burnPage() {
		// The marker is reset to -1 in both branches, so a pending page is queued at most once.
		if (pendingBurnPage >= 0) {
			CommandDispatcher.queueRead(ecuDefinition, pendingBurnPage);
			Log.d(TAG, "Burning page " + pendingBurnPage);
		} else {
			Log.d(TAG, "No page to burn");
		}
		pendingBurnPage = -1;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.tuning_form_menu, menu);
		burnItem = menu.findItem(R.id.burn);
		// Burn starts disabled until a constant change enables it; the panels then update against
		// the new menu items.
		burnItem.setEnabled(false);
		undoItem = menu.findItem(R.id.undo);
		updatePanels();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// With edit off, the icon is stashed in editIcon and cleared along with the title, which
		// leaves a blank, disabled item; with edit on, the stashed icon and the Edit title are
		// restored.
		if (editEnabled) {
			menu.findItem(R.id.edit).setEnabled(true);
			if (editIcon != null) {
				menu.findItem(R.id.edit).setIcon(editIcon);
			}
			menu.findItem(R.id.edit).setTitle("Edit");
		} else {
			menu.findItem(R.id.edit).setEnabled(false);
			editIcon = menu.findItem(R.id.edit).getIcon();
			menu.findItem(R.id.edit).setIcon(null);
			menu.findItem(R.id.edit).setTitle("");
		}
		return true;
	}

	private void setEditMode(boolean enabled) {
		editEnabled = enabled;
		// Invalidating makes onPrepareOptionsMenu apply the new state to the edit item.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onMenuItemSelected(int feature, MenuItem item) {

		// Edit opens an action mode with this activity as its callback; undo and burn go to every
		// panel, and burn then also queues the pending page and disables its item. Every item is
		// reported as handled.
		if (item.getItemId() == R.id.edit) {
			actionMode = startActionMode(this);
		} else if (item.getItemId() == R.id.undo) {
			for (PagePanelListener b : panels) {
				b.undo();
			}
		} else if (item.getItemId() == R.id.burn) {
			for (PagePanelListener b : panels) {
				b.burn();
			}
			burnPage();
			burnItem.setEnabled(false);
			return true;
		}
		return true;
	}

	public final void addPanel(PagePanelListener forminterface) {
		if (panels == null) {
			panels = new ArrayList<PagePanelListener>();
		}
		panels.add(forminterface);
	}

	public final void removePanel(PagePanelListener forminterface) {
		panels.remove(forminterface);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// If the current page has edit controls, it enters edit and its edit view is added to
		// controls_container, which onDestroyActionMode empties.
		mode.getMenuInflater().inflate(R.menu.menu_table_edit_action_mode, menu);
		ActionPanel p = (ActionPanel) viewPager.getPageFragment(viewPager.getCurrentItem());
		if (p != null && p.hasEditControls()) {
			p.onEnterEdit();
			View editView = p.createEditView(getLayoutInflater());
			ViewGroup container = (ViewGroup) findViewById(R.id.controls_container);
			container.addView(editView);
		}
		return true;
	}

	/**
	 * Menu value read from k() when edit starts and passed back to b() when the action mode ends.
	 */
	private int previousMenuMode;

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// While editing, swiping is disabled and the menu is set to 2; onDestroyActionMode
		// reverses both.
		viewPager.setSwipeEnabled(false);
		if (slidingMenu != null) {
			previousMenuMode = slidingMenu.k();
			slidingMenu.b(2);
		}
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing the field stops onSelected from finishing a mode that has already ended.
		actionMode = null;
		((ViewGroup) findViewById(R.id.controls_container)).removeAllViews();
		ActionPanel p = (ActionPanel) viewPager.getPageFragment(viewPager.getCurrentItem());
		if (p != null && p.hasEditControls()) {
			p.onExitEdit();
		}
		viewPager.setSwipeEnabled(true);
		if (slidingMenu != null) {
			slidingMenu.b(previousMenuMode);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// onPageSelected does not fire for the page shown first, so page 0's edit state is read
		// here; the flag stays set until page 0's fragment is found.
		if (panelsInflated && viewPager != null && viewPager.getCurrentItem() == 0) {
			ActionPanel p = (ActionPanel) viewPager.getPageFragment(0);
			if (p != null) {
				setEditMode(p.hasEditControls() && p.isEditEnabled());
				panelsInflated = false;
			}
		}
	}

	@Override
	public final void applyChange(DataField field) {
		// A locked field is still queued and saved; the user just gets a long toast with the
		// power_cycle_required message.
		if (field.isLocked()) {
			Toast.makeText(this, R.string.power_cycle_required, Toast.LENGTH_LONG).show();
		}
		// The parameter is queued for the ECU before the project is saved through the field's own
		// ECU.
		CommandDispatcher.queueParameter(ecuDefinition, field);
		field.getEcu().saveProject();
	}

	@Override
	public final void onConstantModified(int page) {
		onConstantChanged(page);
	}

	@Override
	public final void onConstantRefreshed(int page) {
		// Same pending-page bookkeeping as a modification, after which every registered panel
		// reloads through refresh().
		onConstantChanged(page);
		if (panels != null) {
			for (PagePanelListener b : panels) {
				b.refresh();
			}
		}

	}

	@Override
	public final void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title stays the same whatever the message is.
		builder.setMessage(message).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("Invalid number of squirts per engine cycle").setCancelable(true)
				.setPositiveButton("OK", new NoOpDialogClickListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public final void sendCommand(KeyValue cmd) {
		// Only the command's value is sent, wrapped in a TextCommand for the current definition
		// and posted through the application.
		ElleRenApplication.postMessage(new TextCommand(ecuDefinition, cmd.getValue()));
	}

}
