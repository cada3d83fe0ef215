package com.elleren.tuningui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles touch down and long press on the cells of a {@link TableEditView}.
 */
final class TableGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TableEditView editView;

    TableGestureListener(TableEditView editView) {
        super();
        this.editView = editView;
    }

    @Override
    public final boolean onDown(MotionEvent e) {

        // The start point is kept so onLongPress can check the press stayed on one cell. Returning
        // true claims the gesture so later events, the long press included, are delivered.
        editView.touchStartX = e.getX();
        editView.touchStartY = e.getY();
        editView.selectionChanged = false;
        editView.computeValueRange();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

        int lastSelectedColumn = editView.columnAt(editView.touchStartX);
        int lastSelectedRow = editView.rowAt(editView.touchStartY);
        int column = editView.columnAt(e.getX());
        int row = editView.rowAt(e.getY());

        /*
         * Only when the press stayed on the same cell and the selection
         * has not changed since touch down
         */

        if (lastSelectedColumn == column && lastSelectedRow == row
                && !editView.selectionChanged) {

            // Selects the single cell before notifying, so the long-press handler sees it as the
            // selection.
            editView.model.selectRange(column, row, column, row);
            editView.model.onCellLongPress(column, row);
        }
    }
}
