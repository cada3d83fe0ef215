/*
 * Works like the plain value listener but passes the negated number: "2.5" passes -2.5 to
 * addToSelection and "-3" passes 3. Empty or non-numeric text is dropped without changing the
 * selection.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;
import android.widget.EditText;

final class SetNegatedEntryValueListener implements DialogInterface.OnClickListener {
    final CellButtonListener owner;
    private final EditText inputField;

    SetNegatedEntryValueListener(CellButtonListener owner, EditText inputField) {
        super();
        this.owner = owner;
        this.inputField = inputField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            float newValue = Float.parseFloat(inputField.getText().toString());
            owner.fragment.addToSelection(-newValue);
        } catch (NumberFormatException e) {
            // ignore input that is not a number
        }
    }
}
