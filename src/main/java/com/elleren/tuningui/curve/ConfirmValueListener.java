/*
 * OK-button handler for the multiply dialog. It parses the typed text as a float and multiplies
 * the selection by it, reaching the fragment through the owning CellButtonListener.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;
import android.widget.EditText;

final class ConfirmValueListener implements DialogInterface.OnClickListener {

    final CellButtonListener owner;
    private final EditText editText;

    ConfirmValueListener(CellButtonListener cellButtonListener, EditText editText) {
        this.owner = cellButtonListener;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int pId) {
        float value;
        try {
            // Text that fails to parse ends the handler with the selection untouched.
            value = Float.parseFloat(editText.getText().toString());
            owner.fragment.multiplySelection(value);
            return;
        } catch (NumberFormatException ignored) {
            return;
        }
    }
}
