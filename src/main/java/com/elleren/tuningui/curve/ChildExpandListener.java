/*
 * Visibility callback for one expandable category row in the tuning menu. When the row's area
 * becomes visible it fills the child layout with one inflated row per enabled item, each tagged
 * with its indexes and wired to the adapter's shared ChildClickListener. When hidden it removes
 * those rows and restores the title's unselected colours. Because rows are rebuilt as new views,
 * onShow also points the menu's selectedView at the new row that matches the stored selection.
 */
package com.elleren.tuningui.curve;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.shape.ParentTriangleShape;
import com.elleren.widget.LinearLayoutWithVisibilityListener;
import com.elleren.widget.VisibilityListener;

final class ChildExpandListener implements VisibilityListener {

    final ParentRowAdapter adapter;

    /**
     * The expandable container this listener is attached to; its child count decides whether
     * onShow rebuilds.
     */
    private final LinearLayoutWithVisibilityListener listener;

    private final LinearLayout layout;

    private final int parentIndex;

    private final TextView titleView;

    ChildExpandListener(ParentRowAdapter parentRowAdapter, LinearLayoutWithVisibilityListener vl, LinearLayout ll, int parentIndex2,
                        TextView tv) {
        adapter = parentRowAdapter;
        listener = vl;
        layout = ll;
        parentIndex = parentIndex2;
        titleView = tv;
    }

    @Override
    public final void onShow() {
        Log.d(MenuFragment.TAG, "visible");
        // Rows are built only while the expandable holds at most one view, and layout is emptied
        // first, so rows are never appended twice.
        if (listener.getChildCount() <= 1) {
            layout.removeAllViews();
            for (int childPos = 0; childPos < adapter.menu.categories.get(parentIndex).countItems(); childPos++) {
                if (adapter.menu.categories.get(parentIndex).getItems().get(childPos).isEnabled()) {
                    // The title switches to the selected background as soon as one enabled item
                    // exists; with no enabled items it keeps its current colour.
                    titleView.setBackgroundColor(
                            adapter.menu.getResources().getColor(R.color.tuning_menu_row_parent_background_selected));
                    ViewGroup childRow = (ViewGroup) adapter.inflater.inflate(R.layout.tuning_menu_child_row, layout, false);
                    // Only loop index 0 gets the pointer triangle, so if item 0 is disabled no row
                    // shows it.
                    if (childPos == 0) {
                        ImageView triangleImage = (ImageView) childRow.findViewById(R.id.triangle);
                        ShapeDrawable shape = new ShapeDrawable(new ParentTriangleShape());
                        shape.getPaint().setColor(
                                adapter.menu.getResources().getColor(R.color.tuning_menu_row_parent_background_selected));
                        shape.getPaint().setStyle(Paint.Style.FILL);
                        triangleImage.setBackgroundDrawable(shape);
                        triangleImage.setVisibility(View.VISIBLE);
                    }
                    TextView childText = (TextView) childRow.findViewById(R.id.child_text);
                    childText.setText(adapter.menu.categories.get(parentIndex).getItems().get(childPos).getLabel());
                    // The tag holds the item's index in the full item list, not its position among
                    // enabled rows, so ChildClickListener finds the right item even when earlier
                    // items are skipped.
                    childRow.setTag(new ChildTag(adapter.menu, parentIndex, childPos, (byte) 0));
                    childRow.setOnClickListener(adapter.clickListener);
                    layout.addView(childRow);
                    // When no built row matches the stored selection, selectedView keeps whatever
                    // it held before.
                    if ((parentIndex == adapter.menu.selectedParentIndex) && (childPos == adapter.menu.selectedChildIndex)) {
                        adapter.menu.selectedView = childRow;
                    }
                    // Enabled but invisible items are shown gray; ChildClickListener only records
                    // their indexes when tapped.
                    if (!adapter.menu.categories.get(parentIndex).getItems().get(childPos).isVisible()) {
                        childText.setTextColor(Color.GRAY);
                    }
                }
            }


        }
    }

    @Override
    public final void onHide() {
        Log.d(MenuFragment.TAG, "gone");
        // Hiding discards the child rows; the next onShow inflates them again.
        layout.removeAllViews();
        titleView.setBackgroundColor(adapter.menu.getResources().getColor(R.color.tuning_menu_row_parent_background_unselected));
        // The text colour follows the category's enabled flag, using the same colours
        // ParentRowAdapter.getView sets.
        if (adapter.menu.categories.get(parentIndex).isEnabled()) {
            titleView.setTextColor(adapter.menu.getResources().getColor(R.color.tuning_menu_row_parent_text_unselected));
        } else {
            titleView.setTextColor(adapter.menu.getResources().getColor(R.color.tuning_menu_row_parent_text_unselected_disabled));
        }
    }
}
