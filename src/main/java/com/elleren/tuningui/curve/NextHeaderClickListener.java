/*
 * Advances selectedSeries, wrapping it to 0 once it reaches getActiveRow(), then passes the
 * unchanged selectedRow to the curve editor again.
 */
package com.elleren.tuningui.curve;

import android.view.View;

final class NextHeaderClickListener implements View.OnClickListener {

    final CurveEditorFragment editor;

    NextHeaderClickListener(final CurveEditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(final View v) {
        ++editor.selectedSeries;

        if (editor.selectedSeries >= editor.getActiveRow()) {
            editor.selectedSeries = 0;
        }

        editor.curveEditor.setSelectedIndex(editor.selectedRow);
    }
}
