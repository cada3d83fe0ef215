/*
 * Stand-in for the list adapter wrapper of com.tjerkw.slideexpandable.library, under the short
 * name MenuFragment casts to (see ActionSlideExpandableListView): wraps a ListAdapter and keeps at
 * most one row expanded.
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class l extends BaseAdapter implements WrapperListAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private int openPosition = -1;
    private View openView;

    public l(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        final View expandable = row.findViewById(expandableViewId);
        if (position == openPosition) {
            openView = expandable;
            expandable.setVisibility(View.VISIBLE);
        } else {
            if (openView == expandable) {
                openView = null;
            }
            expandable.setVisibility(View.GONE);
        }
        row.findViewById(toggleButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position, expandable);
            }
        });
        return row;
    }

    final void toggle(int position, View expandable) {
        if (position == openPosition) {
            a();
            return;
        }
        a();
        openPosition = position;
        openView = expandable;
        // The row is shown at once here; the real adapter animates both the expand and the
        // collapse.
        expandable.setVisibility(View.VISIBLE);
    }

    /**
     * a(): called on the freshly wrapped menu list; collapses the expanded row, if any, and tells
     * whether there was one.
     */
    public boolean a() {
        boolean wasOpen = openPosition != -1;
        if (openView != null) {
            openView.setVisibility(View.GONE);
        }
        openView = null;
        openPosition = -1;
        return wasOpen;
    }

    final int getOpenPosition() {
        return openPosition;
    }

    final void setOpenPosition(int position) {
        openPosition = position;
        notifyDataSetChanged();
    }
}
