/*
 * Fragment showing a slide-expandable list of the categories named "main" from every loaded ECU
 * definition, and keeping the activity's menu offset in line with the selected row while the list
 * scrolls. onResume and refresh rebuild the category list, and refresh also re-toggles expanded
 * rows. onScroll turns the selected view's position into an offset for the activity and drops the
 * selection once that view has left the hierarchy. The fragment registers itself as a panel in
 * onActivityCreated, so the host activity must be a TuningActivity.
 */
package com.elleren.tuningui.curve;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dialog2.Category;
import com.elleren.ecu.EcuSession;
import com.elleren.tuningui.PagePanelListener;
import com.elleren.tuningui.TuningActivity;
import com.elleren.widget.LinearLayoutWithVisibilityListener;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;

public class MenuFragment extends SherlockFragment implements AbsListView.OnScrollListener, PagePanelListener {
    static final String TAG = MenuFragment.class.getName();
    ActionSlideExpandableListView listView;
    private String menuKey;
    ArrayList<Category> categories;
    private ListAdapter listAdapter;
    int selectedParentIndex = -1;
    int selectedChildIndex = -1;
    View selectedView;
    int childHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only categories whose name equals this key are listed; see reloadItems.
        menuKey = "main";
        setHasOptionsMenu(false);
        selectedChildIndex = -1;
        categories = new ArrayList<Category>();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TuningActivity activity = (TuningActivity) getActivity();
        activity.addPanel(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list view's state under the same key that onCreateView looks up in the
        // arguments bundle.
        outState.putParcelable("TuningSelectMenuFragment_state", listView.onSaveInstanceState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ActionSlideExpandableListView(getActivity());
        listAdapter = new ParentRowAdapter(this);

        listView.a(listAdapter, R.id.text, R.id.expandable);

        // With no arguments, or no saved state under the key, the list starts from its default
        // state.
        if (getArguments() != null) {
            Parcelable state = getArguments().getParcelable("TuningSelectMenuFragment_state");
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
        }
        listView.setDivider(new ColorDrawable(0xff404040));
        // The divider height is rounded to whole pixels from the dimension resource.
        listView.setDividerHeight(Math.round(getActivity().getResources().getDimension(R.dimen.tuning_menu_divider_width)));

        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setBackgroundColor(getResources().getColor(R.color.tuning_menu_row_parent_background_unselected));
        // Registers this fragment so onScroll can reposition the activity's menu.
        listView.setOnScrollListener(this);
        ((com.tjerkw.slideexpandable.library.l) listView.getAdapter()).a();
        return listView;
    }

    private void reloadItems() {
        // Clearing first means repeated calls from onResume and refresh replace the list instead
        // of appending duplicates.
        categories.clear();
        // Walks every definition's controller categories; when several definitions have a matching
        // category, each match is added, in definition order.
        for (EcuSession def : ElleRenApplication.getProject().getECUDefinitionProvider().getDefinitions()) {
            for (Category category : def.getController().getCategories()) {
                if (category.getName().equals(menuKey)) {
                    categories.add(category);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public final void refresh() {
        reloadItems();
        // Only the rows currently laid out as children of the list are visited, and each must
        // contain an R.id.expandable of type LinearLayoutWithVisibilityListener or the cast fails;
        // collapsed rows are left untouched.
        for (int index = 0; index < listView.getChildCount(); index++) {
            ViewGroup parent = (ViewGroup) listView.getChildAt(index);
            LinearLayoutWithVisibilityListener child = (LinearLayoutWithVisibilityListener) parent.findViewById(R.id.expandable);
            if (child.getVisibility() == View.VISIBLE) {
                // toggle visibility to refresh the expanded row
                child.setVisibility(View.GONE);
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void burn() {
        // NOP
    }

    @Override
    public final void updateState() {
        // NOP
    }

    @Override
    public final void undo() {
        // NOP
    }

    /**
     * Sums getTop up the parent chain until the direct parent is the ancestor, giving the view's
     * top in the ancestor's coordinates. Example: a view at top 10 inside a row at top 120 of the
     * list gives 10 + 120 = 130. If the chain reaches a null parent first, the next recursive call
     * throws NullPointerException, which onScroll catches.
     */
    final int computeOffset(View view, View ancestor) {

        if (view.getParent() == ancestor) {
            return view.getTop();
        } else {
            return view.getTop() + computeOffset((View)view.getParent(), ancestor);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing needs aligning while no view is selected.
        if (selectedView != null) {
            try {
                TuningActivity tuningActivity = (TuningActivity) getActivity();
                // Half of childHeight is added to the position. An offset of 130 with
                // childHeight 40 gives 150.
                tuningActivity.updateMenuOffset(computeOffset(selectedView, listView) + (childHeight / 2));
            } catch (NullPointerException e) {
                // Reached when selectedView is no longer attached under the list: the selection is
                // dropped and the activity's menu view detached, so later scrolls skip this work.
                selectedView = null;
                TuningActivity tuningActivity = (TuningActivity) getActivity();
                tuningActivity.detachMenuView();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // NOP
    }
}
