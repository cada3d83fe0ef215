/*
 * OK-button handler for a single-cell entry dialog. It parses the EditText as a float and writes
 * it through the fragment to the row and column fixed at construction.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;
import android.widget.EditText;

final class CellValueListener implements DialogInterface.OnClickListener {
    final TableEditorFragment fragment;
    private final EditText editText;
    private final int row;
    private final int column;

    CellValueListener(TableEditorFragment fragment, EditText editText, int row, int column) {
        this.fragment = fragment;
        this.editText = editText;
        this.row = row;
        this.column = column;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        float value;
        try {
            // Text that is not a float throws NumberFormatException, which is swallowed, so the
            // cell stays unchanged; "1.5" sets 1.5.
            value = Float.parseFloat(editText.getText().toString());
            fragment.setCellValue(row, column, value);
            return;
        } catch (NumberFormatException ignored) {
            return;
        }
    }
}
