/*
 * Tuning item for a curve. It holds a GraphDefinition whose title is its name, is presented in a
 * CurveEditorFragment, and draws its icon from the curve page-indicator raw resource.
 */
package com.elleren.tuningui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dtadroid.R;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.tuningui.curve.ActionPanel;
import com.elleren.tuningui.curve.CurveEditorFragment;

public final class ScalarItem extends TuningItem {

    /**
     * Must be set through setDefinition before getName, which dereferences it and would throw
     * NullPointerException on null.
     */
    private GraphDefinition definition;

    @Override
    public final ActionPanel createWidget() {
        return CurveEditorFragment.newInstance(this);
    }

    public final void setDefinition(GraphDefinition definition) {
        this.definition = definition;
    }

    public final GraphDefinition getDefinition() {
        return definition;
    }

    /**
     * Return the icon for this item.
     */
    @Override
    public final Drawable createIcon(Context context) {
        // getDimensionPixelOffset turns the control-bar dimension into whole pixels; the same
        // value is passed for both sizes.
        final int size = context.getResources().getDimensionPixelOffset(R.dimen.controlbar_drawable_dimension);
        return new com.trevorpage.tpsvg.b_2(new com.trevorpage.tpsvg.d(context, R.raw.icon_page_indicator_curve), size, size);
    }

    /**
     * Return the name of this item.
     */
    public final String getName() {
        return definition.getTitle ();
    }
}
