/*
 * Click handler for child rows of the tuning menu. It reads the row's ChildTag, records the
 * category and item indexes on the MenuFragment and, for a visible item, moves the highlight from
 * the previous selectedView to the clicked row. It then reports the category's ECU name, the item
 * key and an optional menu id to the hosting activity, which must be a TuningActivity and
 * implement SelectionListener.
 */
package com.elleren.tuningui.curve;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.log.DebugLog;
import com.elleren.shape.TriangleShape;
import com.elleren.tuningui.TuningActivity;

final class ChildClickListener implements View.OnClickListener {

    final MenuFragment menu;

    ChildClickListener(MenuFragment tuningMenu) {
        menu = tuningMenu;
    }

    @Override
    public final void onClick(View view) {
        int childPos = ((ChildTag) view.getTag()).childIndex;
        int parentPos = ((ChildTag) view.getTag()).parentIndex;

        // The indexes are stored before the visibility check, so a tap on a grayed, invisible item
        // still changes the recorded selection even though nothing is highlighted or reported.
        menu.selectedChildIndex = childPos;
        menu.selectedParentIndex = parentPos;

        DebugLog.getInstance().logDebug("Tuning UI selection made " + menu.selectedChildIndex + " " + menu.selectedParentIndex);
        if (menu.categories.get(parentPos).getItems().get(childPos).isVisible()) {
            ViewGroup v = (ViewGroup) view;
            TextView labelView = (TextView) v.findViewById(R.id.child_text);
            labelView.setTextColor(menu.getActivity().getResources().getColor(R.color.tuning_menu_child_text_colour_selected));
            // Resets the marker and text colour of the previously selected row; this is skipped on
            // the first selection, when no row is recorded.
            if (menu.selectedView != null) {
                menu.selectedView.findViewById(R.id.triangle_right).setVisibility(View.GONE);
                ((TextView) menu.selectedView.findViewById(R.id.child_text)).setTextColor(
                        menu.getActivity().getResources().getColor(R.color.tuning_menu_child_text_colour_unselected));
            }
            menu.selectedView = view;
            // Without a sliding menu the row gets a filled triangle marker; with one, the activity
            // gets the row's computed offset plus half a child row height, e.g. an offset of 240
            // with childHeight 48 sends 264.
            if (!((TuningActivity) menu.getActivity()).hasSlidingMenu()) {
                ImageView triangle = (ImageView) view.findViewById(R.id.triangle_right);
                ShapeDrawable shape = new ShapeDrawable(new TriangleShape());
                shape.getPaint().setColor(menu.getActivity().getResources().getColor(R.color.tuning_menu_triangle_right));
                shape.getPaint().setStyle(Paint.Style.FILL);
                triangle.setBackgroundDrawable(shape);
                triangle.setVisibility(View.VISIBLE);
            } else {
                ((TuningActivity) menu.getActivity()).updateMenuOffset(
                        menu.computeOffset(menu.selectedView, menu.listView) + menu.childHeight / 2);
            }
            view.setSelected(true);
            String device = menu.categories.get(parentPos).getDevice().getEcuName();
            String variable = menu.categories.get(parentPos).getItems().get(childPos).getKey();
            String value = "";
            int menuId = menu.categories.get(parentPos).getItems().get(childPos).getMenuId();
            // A menu id of -1 leaves value as the empty string; any other id is sent as its
            // decimal text, e.g. 7 becomes "7".
            if (menuId != -1) {
                value = String.valueOf(menuId);
            }
            DebugLog.getInstance().logDebug("Tuning selection: " + device + "." + variable + "." + value);
            ((SelectionListener) menu.getActivity()).onSelected(device, variable, value);
        }
    }
}
