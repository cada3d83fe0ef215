/*
 * List adapter for the tuning menu's top level, with one row per category in the MenuFragment,
 * each holding a title and an expandable area. Child rows are not built here: getView attaches a
 * ChildExpandListener that fills them when the area becomes visible, and one ChildClickListener is
 * shared by all rows. The constructor measures a sample child row and stores its height on the
 * menu, which sizes the child containers and the sliding menu offset.
 */
package com.elleren.tuningui.curve;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.tuningui.TuningActivity;
import com.elleren.widget.LinearLayoutWithVisibilityListener;
import com.elleren.widget.VisibilityListener;

import java.util.Locale;

public final class ParentRowAdapter extends BaseAdapter {

    final MenuFragment menu;

    final LayoutInflater inflater;

    final ChildClickListener clickListener;

    public ParentRowAdapter(MenuFragment tuningMenu) {
        inflater = (LayoutInflater) ElleRenApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        menu = tuningMenu;

        clickListener = new ChildClickListener(tuningMenu);

        // Measures a throwaway child row at most 300 px wide with unbounded height to get
        // childHeight; this runs before any getView, which multiplies it by the enabled item
        // count.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.tuning_menu_child_row, null, false);
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
        int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.measure(desiredWidth, desiredHeight);
        tuningMenu.childHeight = v.getMeasuredHeight();
    }

    @Override
    public final int getCount() {
        return menu.categories.size();
    }

    @Override
    public final boolean isEnabled(int position) {
        return menu.categories.get(position).isEnabled();
    }

    /**
     * Rows are built from menu.categories by position, so getItem returns null and every id is 0.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the steps below reset the title colours, text and
        // expandable content for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tuning_menu_parent_row, parent, false);
        }
        // A recycled row that held the selected child drops the selection.
        if ((convertView == menu.selectedView)) {
            menu.selectedView = null;
            ((TuningActivity) menu.getActivity()).detachMenuView();
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setBackgroundColor(menu.getResources().getColor(R.color.tuning_menu_row_parent_background_unselected));
        if (menu.categories.get(position).isEnabled()) {
            tv.setTextColor(menu.getResources().getColor(R.color.tuning_menu_row_parent_text_unselected));
        } else {
            tv.setTextColor(menu.getResources().getColor(R.color.tuning_menu_row_parent_text_unselected_disabled));
        }
        tv.setText(menu.categories.get(position).getTitle().toString().toUpperCase(Locale.ENGLISH));
        final LinearLayoutWithVisibilityListener expandable = (LinearLayoutWithVisibilityListener) convertView.findViewById(R.id.expandable);
        // Drops children left over from the row's previous position before a new container is
        // added.
        expandable.removeAllViews();

        // Disabled categories get an empty expandable area and keep the disabled text colour set
        // above.
        if (menu.categories.get(position).isEnabled()) {
            final LinearLayout childContainer = new LinearLayout(inflater.getContext());
            childContainer.setOrientation(LinearLayout.VERTICAL);
            int childHeight = menu.childHeight;
            // The container height is fixed up front as childHeight times the enabled item count,
            // e.g. 48 px and 3 enabled items give 144.
            int height = childHeight * menu.categories.get(position).countEnabled();
            Log.d(MenuFragment.TAG, "Computed stub height " + height);
            childContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            VisibilityListener listener = new ChildExpandListener(this, expandable, childContainer, position, tv);
            expandable.setVisibilityListener(listener);
            // An area that is already expanded is filled at once; onShow runs before the container
            // is added, so the expandable's child count is 0 and the rebuild check passes.
            if (expandable.getVisibility() == View.VISIBLE) {
                listener.onShow();
            }
            expandable.addView(childContainer);
        }

        return convertView;
    }
}
