/*
 * Dialog button listener that parses the input field as a float and passes it to the owner's
 * fragment through addToSelection; for example "2.5" passes 2.5, and surrounding spaces are
 * accepted, while empty or non-numeric text leaves the selection unchanged.
 */
package com.elleren.tuningui.curve;

import android.content.DialogInterface;
import android.widget.EditText;

final class SetEntryValueListener implements DialogInterface.OnClickListener {
    final CellButtonListener owner;
    private final EditText inputField;

    SetEntryValueListener(CellButtonListener owner, EditText inputField) {
        super();
        this.owner = owner;
        this.inputField = inputField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            float newValue = Float.parseFloat(inputField.getText().toString());
            owner.fragment.addToSelection(newValue);
        } catch (NumberFormatException e) {
            // ignore input that is not a number
        }
    }
}
