package com.elleren.tuningui.curve;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elleren.h.model.Table2DField;

import java.util.ArrayList;

/**
 * Writes the dialog's fields back into one bin. Each real change is recorded for undo before it is
 * written.
 */
final class BinSaveClickListener implements DialogInterface.OnClickListener {

    final ValueBinLongClickListener owner;
    private final EditText valueField;
    private final Table2DField valueSource;
    private final int binIndex;
    private final ArrayList editFields;

    BinSaveClickListener(final ValueBinLongClickListener owner, final EditText valueField, final Table2DField valueSource, final int binIndex, final ArrayList editFields) {
        this.owner = owner;
        this.valueField = valueField;
        this.valueSource = valueSource;
        this.binIndex = binIndex;
        this.editFields = editFields;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // Commas are stripped, so "1,234.5" parses as 1234.5. An unparseable field ends the
            // save in the catch below: fields written before it keep their new values and later
            // ones are skipped.
            final float val = Float.parseFloat(valueField.getText().toString().replace(",", ""));

            if (valueSource != null) {
                // Only a value that differs is recorded and written, so pressing OK without edits
                // leaves the undo stack unchanged.
                if (valueSource.getValueAt(binIndex, 0) != val) {
                    // mark change in undo stack
                    owner.editor.recordChange(valueSource, binIndex);
                    // value has been changed now, update the value
                    valueSource.setValue(binIndex, val);
                }
            }

            // now update range bins
            for (int i = 0; i < owner.editor.curve.getYAxes().size(); i++) {
                // get the text value
                final EditText edit = (EditText) editFields.get(i);
                // Edit i pairs with bin field i, which is the order in which the dialog added
                // them.
                final float newVal = Float.parseFloat(edit.getText().toString().replace(",", ""));
                // value data should be put in the current bin.
                final Table2DField target = owner.editor.curve.getYAxis(i);

                if (target != null) {
                    if (target.getValueAt(binIndex, 0) != newVal) {
                        // mark change in undo stack
                        owner.editor.recordChange(target, binIndex);
                        // value has been changed now, update the value
                        target.setValue(binIndex, newVal);
                    }
                }
            }

            // update selected row
            owner.editor.selectRow(binIndex);
            // Redraws the list so the new values and the selection show.
            owner.editor.binsAdapter.notifyDataSetChanged();
        } catch (final NumberFormatException ignored) {
        }
    }
}
