/*
 * Hosts the dashboard pager and runs its edit mode. onCreate loads the dashboard set through
 * DashboardStore, taking back a set cached under the key written in onSaveInstanceState, and
 * onCreateView shows either the pager or a text message when loading failed. Touches on the pager
 * go to a GestureDetector until a long press activates the set; while the set is active they go to
 * the TouchTracker, and an action mode offers commands on the selected component and current page.
 * actionModeState (0 main menu, 1 text-position menu requested, 2 text-position menu shown)
 * decides which menu is inflated and what closing a mode does, with ActionModeHandler reopening
 * the main mode after the text-position mode closes.
 */
package com.elleren.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.dashboard.editor.DashboardEditorListener;
import com.elleren.dashboard.pager.DashboardPager;
import com.elleren.dashboard.pagesettings.NewComponentDialog;
import com.elleren.dashboard.pagesettings.PageSettingsDialogFragment;
import com.elleren.dashboard.pagesettings.WidgetSettingsDialog;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.log.DebugLog;
import com.elleren.touch.TouchTracker;
import com.trevorpage.tpsvg.b_2;
import com.trevorpage.tpsvg.d;

import java.io.FileNotFoundException;

public class DashboardFragment extends SherlockFragment implements View.OnTouchListener, ActionMode.Callback, DashboardEditorListener {
	static final String TAG = DashboardFragment.class.getName();
	/**
	 * Set true once a set has loaded; while it is true and the set is inactive, onTouch feeds
	 * events to gestureDetector. resetLongPress clears it.
	 */
	private boolean longPressPending = false;
	private DashboardPager gestureDashboard;
	TouchTracker<DashboardComponent> dashboardSelection;
	
	private GestureDetector gestureDetector;
	DashboardEditor dashboardSet;
    ActionMode actionMode;
	ViewGroup container;
	
	private int actionModeState;
	private ActionModeHandler actionHandler;
	private String loadingMessage = "Please wait...";
	private final BroadcastReceiver dashboardReceiver = new DashboardReceiver(this);
	
	public static DashboardFragment newInstance() {
		final DashboardFragment fragment = new DashboardFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Context context = ElleRenApplication.getInstance();
        gestureDetector = new GestureDetector(context, new DashboardLongPressListener(this));
        
        //Load the dashboard
        String dashboardParam = null;
        // Only a recreated fragment has a key; on a fresh start the null key makes
        // loadDashboardSet go to files.
        if (savedInstanceState != null) {
        	dashboardParam = savedInstanceState.getString("BUNDLE_KEY_DASHBOARD_GROUP");
        }
        
        try {
	        dashboardSet = DashboardStore.loadDashboardSet(ElleRenApplication.getProject().getName(), context, dashboardParam);
	        dashboardSet.setListener(this);
	        
	        dashboardSelection = new TouchTracker<DashboardComponent>(dashboardSet);
	        // The set starts inactive so touches reach the long-press detector first; page set 0
	        // is then chosen in portrait and 1 in any other orientation.
	        dashboardSet.setActive(false);
	        
	        //set page set based on orientation
	        dashboardSet.setPageSet(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1);
	        longPressPending = true;
	        actionHandler = new ActionModeHandler(this);
        } catch (DashboardException e) {
        	DebugLog.getInstance().logError("Unable to startup the dashboard");
        	if (e.getCause() instanceof FileNotFoundException) {
        		loadingMessage = "Dashboard file access error!";
        	}
        }
    }
    
    @Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Parks the live set in DashboardStore's static slot; the next onCreate can take it back
		// by this key without rereading files, but only once, because loadDashboardSet empties the
		// slot.
		final String dashGroupId = DashboardStore.cacheDashboardSet(dashboardSet);
		outState.putString("BUNDLE_KEY_DASHBOARD_GROUP", dashGroupId);
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Kept so BackgroundSetter can put the bitmap on this container view.
		this.container = container;
		View fragmentView = null;
		if (dashboardSet != null) {
			gestureDashboard = new DashboardPager(getActivity(), dashboardSet, this);
			// Only the pager gets this fragment as touch listener, and the pager exists only when
			// the set loaded, so onTouch never sees a null dashboardSet.
			gestureDashboard.setOnTouchListener(this);
			fragmentView =  gestureDashboard;
		} else {
			final TextView loadingTextView = new TextView(getActivity());
			loadingTextView.setText(loadingMessage);
			fragmentView = loadingTextView;
		}
		return fragmentView;
    } 

	public final void setBackgroundBitmap(final Bitmap bitmap) {
		 //The background has to be set on the UI thread
		 getActivity().runOnUiThread(new BackgroundSetter(this, bitmap));
	}

    public final void resetLongPress() {
		longPressPending = false;
	}
	
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		boolean consumed = false;
		
		// The detector sees events only before editing starts; its long press calls
		// DashboardLongPressListener, which activates the set so later events take the branch
		// below.
		if (longPressPending && !dashboardSet.isActive()) {
			gestureDetector.onTouchEvent(event);
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new press cancels any what-0 message queued by an earlier ACTION_UP.
			actionHandler.removeMessages(0);
		}
		
		// While editing, every event is consumed and tracked: a drag's DOWN, MOVEs and UP all go
		// to dashboardSelection, and the UP queues a what-0 message 2000 ms later.
		if (dashboardSet.isActive()) {
			consumed = true;
			
			dashboardSelection.onTouch(event);
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				actionHandler.sendEmptyMessageDelayed(0, 2000);
				break;
			default:
				break;
			}
		}
		
		return consumed;
	}
	
    @Override
    public final void onEditStarted() {
    	// State 0 makes onCreateActionMode inflate the main edit menu and onPrepareActionMode set
    	// its icons.
    	actionModeState = 0;
    	actionMode = ((SherlockFragmentActivity)getActivity()).startActionMode(this);
    }
    
    @Override
    public final void onEditFinished() {
    	dashboardSelection.reset();
    }
	
	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		// Each branch works on dashboardSet's selected component or current page; the method
		// returns false in every case.
		final int itemId = item.getItemId();
		
		if (itemId == R.id.menu_edit) {
			//Coupling between dashboard & facade
			final DashboardComponent component = dashboardSet.getSelectedComponent();
			((com.elleren.dashboard.DashboardEditorListener)getActivity()).onPageSelected(component);
			// The activity hears about the selection even when it is null, but the settings dialog
			// opens only for a selected component.
			if (component != null) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				WidgetSettingsDialog dialog = new WidgetSettingsDialog();
				dialog.show(fragmentManager, "fragment_widget_settings_existing");
			}
		} else if (itemId == R.id.menu_options) {
			//Coupling between dashboard & facade
			((com.elleren.dashboard.DashboardEditorListener)getActivity()).onDashboardPageSelected(dashboardSet.getPages().get(gestureDashboard.getCurrentPage()));
			((com.elleren.dashboard.DashboardEditorListener)getActivity()).onDashboardSetSelected(dashboardSet);
			// The page reported just above comes from the pager's index, e.g. pager on page 2
			// passes getPages().get(2); page and set reach the activity before the dialog is
			// shown.
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			PageSettingsDialogFragment dialog = new  PageSettingsDialogFragment();
			dialog.show(fragmentManager, "fragment_background_settings_chooser");
		} else if (itemId == R.id.menu_rotation) {
			final DashboardComponent component = dashboardSet.getSelectedComponent();
			component.rotate();
		} else if (itemId == R.id.menu_textpositions) {
			// State 1 makes onCreateActionMode inflate the text-position menu and keeps
			// onDestroyActionMode from deactivating the set if the current mode closes now.
			actionModeState = 1;
	    	actionMode = ((SherlockFragmentActivity)getActivity()).startActionMode(this);
			final DashboardComponent component = dashboardSet.getSelectedComponent();
			// The highlight stays on until the text-position mode is destroyed.
			component.setTextHighlight(true);
		} else if (itemId == R.id.menu_raise) {
			final DashboardPage page = dashboardSet.getCurrentPage();
			if (page != null) {
				page.bringToFront(dashboardSet.getSelectedComponent());
			}
		} else if (itemId == R.id.menu_duplicate) {
			if (dashboardSet.getSelectedComponent() != null) {
				final GaugeRegistry registry = GaugeRegistry.INSTANCE;
				final DashboardComponent component = dashboardSet.getSelectedComponent().copy();
				// copy may return null; then nothing is added and the original stays selected.
				if (component != null) {
					dashboardSet.getCurrentPage().addComponent(component);
					dashboardSet.setSelectedComponent(component);
				}
			}
		} else if (itemId == R.id.menu_add) {
			//Coupling between dashboard & facade
			((com.elleren.dashboard.DashboardEditorListener)getActivity()).onDashboardPageSelected(dashboardSet.getPages().get(gestureDashboard.getCurrentPage()));
			final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			final NewComponentDialog dialog = new NewComponentDialog();
			dialog.show(fragmentManager, "fragment_widget_add");
		} else if (itemId == R.id.menu_delete) {
			final DashboardPage page = dashboardSet.getCurrentPage();
			if (page != null) {
				page.removeComponent(dashboardSet.getSelectedComponent());
				// The selection is cleared so later commands do not act on the removed component.
				dashboardSet.setSelectedComponent(null);
			}
		} else if (itemId == R.id.menu_previous) {
			final DashboardComponent component = dashboardSet.getSelectedComponent();
			component.selectPreviousText();
		} else if (itemId == R.id.menu_next) {
			final DashboardComponent component = dashboardSet.getSelectedComponent();
			component.selectNextText();
		}
		
		return false;
	}
	
	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		final MenuInflater inflater = mode.getMenuInflater();
		// Moving 1 to 2 here lets onDestroyActionMode recognise the text-position mode when it
		// later closes.
		if (actionModeState == 1) {
			actionModeState = 2;
			inflater.inflate(R.menu.menu_dash_edit_text_pos_action_mode, menu);
		} else {
			inflater.inflate(R.menu.menu_dash_edit_action_mode, menu);
			// The main menu starts with rotation and text positions hidden.
			menu.findItem(R.id.menu_rotation).setVisible(false);
			menu.findItem(R.id.menu_textpositions).setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Closing the text-position mode (state 2) resets to 0, clears the highlight and, 10 ms
		// later, has ActionModeHandler open the main mode again; closing the main mode (state 0)
		// deactivates the set so touches go back to long-press detection.
		if (actionModeState == 2) {
			actionModeState = 0;
			final DashboardComponent component = dashboardSet.getSelectedComponent();
			component.setTextHighlight(false);
			actionHandler.sendEmptyMessageDelayed(2, 10);
		} else if (actionModeState != 1) {
			dashboardSet.setActive(false);
		}
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		// Only the main menu (state 0) is adjusted; the text-position menu is shown as inflated.
		if (actionModeState == 0) {
			menu.findItem(R.id.menu_delete).setVisible(true);
			menu.findItem(R.id.menu_edit).setVisible(true);
			menu.findItem(R.id.menu_add).setVisible(true);
			menu.findItem(R.id.menu_rotation).setVisible(false);
			
			// Icons are built from raw SVG resources, scaled to a square whose side is the action
			// bar icon height in pixels.
			final int height = getActivity().getResources().getDimensionPixelOffset(R.dimen.actionbar_drawable_icon_height);
			menu.findItem(R.id.menu_edit).setIcon(new b_2(new d(getActivity(), R.raw.icon_dash_component_settings), height, height));		
			menu.findItem(R.id.menu_add).setIcon(new b_2(new d(getActivity(), R.raw.icon_dash_component_add), height, height));		
			menu.findItem(R.id.menu_delete).setIcon(new b_2(new d(getActivity(), R.raw.icon_dash_component_delete), height, height));		
			menu.findItem(R.id.menu_options).setIcon(new b_2(new d(getActivity(), R.raw.icon_dash_page_settings), height, height));
		}
		
		return true;
	}
	
	public final void onPageRemoved() {
		// Stays on page 0 when the first page was showing; otherwise reads the current page again
		// after recreatePages and moves to the one before it.
		if (gestureDashboard.getCurrentPage() == 0) {
			gestureDashboard.recreatePages();
			gestureDashboard.setCurrentPage(0);
		} else {
			gestureDashboard.recreatePages();
			gestureDashboard.setCurrentPage(gestureDashboard.getCurrentPage() - 1);
		}
	}

	/**
	 * Rebuilds the pager's pages and then jumps to pageNumber.
	 */
	public final void reloadPages(int pageNumber) {
		gestureDashboard.recreatePages();
		gestureDashboard.setCurrentPage(pageNumber);
	}
	
	public final void reloadPages() {
		gestureDashboard.recreatePages();
	}
}
