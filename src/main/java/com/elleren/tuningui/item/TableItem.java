/*
 * Tuning item for a table. It holds a TableDefinition whose id is its name, is presented by a
 * fragment from TableEditorFragment.create, and draws its icon from the table page-indicator raw
 * resource.
 */
package com.elleren.tuningui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dtadroid.R;
import com.elleren.logger.graph.TableDefinition;
import com.elleren.tuningui.curve.ActionPanel;
import com.elleren.tuningui.curve.TableEditorFragment;

public final class TableItem extends TuningItem {

    /**
     * Must be set through setDefinition before getName, which dereferences it.
     */
    private TableDefinition definition;

    @Override
    public final ActionPanel createWidget() {
        return TableEditorFragment.create(this);
    }

    public final void setDefinition(TableDefinition definition) {
        this.definition = definition;
    }

    public final TableDefinition getDefinition() {
        return definition;
    }

    /**
    * Return the icon for this item.
    */
    @Override
    public final Drawable createIcon(Context context) {
        // getDimensionPixelOffset turns the control-bar dimension into whole pixels, passed as
        // both sizes.
        final int size = context.getResources().getDimensionPixelOffset(R.dimen.controlbar_drawable_dimension);
        return new com.trevorpage.tpsvg.b_2((new com.trevorpage.tpsvg.d(context, R.raw.icon_page_indicator_table)), size, size);
    }

    /**
     * Return the name of this item.
     */
    public final String getName() {
        // The name is the definition's id, not a display title; the item's title is kept
        // separately in TuningItem.
        return definition.getId ();
    }
}
