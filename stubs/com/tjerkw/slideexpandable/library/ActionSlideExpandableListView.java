/*
 * Stand-in for ActionSlideExpandableListView (com.tjerkw.slideexpandable.library, an Android UI
 * library that is not served by Maven Central). Written from the calls in
 * com.elleren.tuningui.curve.MenuFragment, under the short names it calls: a ListView whose rows each hold a toggle view and an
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
     * a(adapter, toggle, expandable): wraps the adapter so that, in each row, the view with
     * toggleButtonId expands and collapses the view with expandableViewId.
     */
    public void a(ListAdapter adapter, int toggleButtonId, int expandableViewId) {
        // Rows show and hide their expandable view at once here; the real library animates the
        // expandable view as it opens and closes.
        super.setAdapter(new l(adapter, toggleButtonId, expandableViewId));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("list", super.onSaveInstanceState());
        if (getAdapter() instanceof l) {
            state.putInt("open", ((l) getAdapter()).getOpenPosition());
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
        if (getAdapter() instanceof l) {
            ((l) getAdapter()).setOpenPosition(bundle.getInt("open", -1));
        }
    }
}
