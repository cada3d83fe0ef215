/*
 * Steps the selected bin back by one and wraps from 0 to the last bin, getColumnSize(0) - 1; with
 * 5 bins, 0 becomes 4, and the curve editor is then updated.
 */
package com.elleren.tuningui.curve;

import android.view.View;

/**
 * Cycles the selection to the previous value bin.
 */
final class PreviousBinClickListener implements View.OnClickListener {

    final CurveEditorFragment editor;

    PreviousBinClickListener(final CurveEditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View v) {
        --editor.selectedRow;

        if (editor.selectedRow == -1) {
            editor.selectedRow = editor.getColumnSize(0) - 1;
        }

        editor.curveEditor.setSelectedIndex(editor.selectedRow);
    }

}
