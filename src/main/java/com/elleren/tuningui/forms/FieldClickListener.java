/*
 * Click listener for a tuning form row: when the row's value field is enabled, it stores that
 * field's variable and view on the owner form and asks the controller to open a numeric entry
 * dialog with the row's label and current value text; disabled fields ignore the click.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.h.model.Variable;

final class FieldClickListener implements View.OnClickListener {
    final TuningUiForm owner;

    private FieldClickListener(TuningUiForm owner) {
        super();
        this.owner = owner;
    }

    /**
     * Ignores its byte argument and delegates to the private constructor.
     */
    FieldClickListener(TuningUiForm owner, byte unused) {
        this(owner);
    }

    @Override
    public final void onClick(View view) {
        TextView valueField = (TextView) view.findViewById(R.id.tuning_ui_field);
        if (valueField.isEnabled()) {
            TextView label = (TextView) view.findViewById(R.id.tuning_ui_label);
            owner.field = (Variable) valueField.getTag();
            owner.valueView = valueField;
            owner.controller.showNumericEntryDialog(owner, label.getText().toString(), valueField.getText().toString());
        }
    }
}
