/*
 * Stand-in for ActionSlideExpandableListView (com.tjerkw.slideexpandable.library, an Android UI
 * library that is not served by Maven Central). Written from the calls in
 * com.elleren.tuningui.curve.MenuFragment: a ListView whose rows each hold a toggle view and an
 * expandable view; a tap on the toggle expands that row and collapses the one open before.
 */
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    /**
     * Wraps the adapter so that, in each row, the view with toggleButtonId expands and collapses
     * the view with expandableViewId.
     */
    public void setAdapter(ListAdapter adapter, int toggleButtonId, int expandableViewId) {
        super.setAdapter(new SlideExpandableListAdapter(adapter, toggleButtonId, expandableViewId));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("list", super.onSaveInstanceState());
        if (getAdapter() instanceof SlideExpandableListAdapter) {
            state.putInt("open", ((SlideExpandableListAdapter) getAdapter()).getOpenPosition());
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("list"));
        if (getAdapter() instanceof SlideExpandableListAdapter) {
            ((SlideExpandableListAdapter) getAdapter()).setOpenPosition(bundle.getInt("open", -1));
        }
    }
}
