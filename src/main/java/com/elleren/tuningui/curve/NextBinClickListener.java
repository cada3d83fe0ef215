/*
 * Advances the editor's selected bin by one and wraps to bin 0 past the last, using
 * getColumnSize(0) as the bin count; with 5 bins, 4 becomes 0.
 */
package com.elleren.tuningui.curve;

import android.view.View;

/**
 * Cycles the selection to the next value bin.
 */
final class NextBinClickListener implements View.OnClickListener {

    final CurveEditorFragment editor;

    NextBinClickListener(final CurveEditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View v) {
        ++editor.selectedRow;
        if (editor.selectedRow == editor.getColumnSize(0)) {
            editor.selectedRow = 0;
        }

        editor.curveEditor.setSelectedIndex(editor.selectedRow);
    }

}
