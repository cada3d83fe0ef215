/*
 * Item click handler for the value bins list that, while the curve is enabled, passes the tapped
 * row's point index to the fragment.
 */
package com.elleren.tuningui.curve;

import android.view.View;
import android.widget.AdapterView;

final class BinItemClickListener implements AdapterView.OnItemClickListener {

    final CurveEditorFragment owner;

    BinItemClickListener(CurveEditorFragment curveEditorFragment) {
        owner = curveEditorFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the enable switch has the curve disabled.
        if (!owner.curveDisabled) {
            // Position 0 is the list header.
            owner.selectSeries(position - 1);
        }
    }
}
