/*
 * Builds single form rows for dialog panels from inflated layouts: a spinner row and a numeric
 * value row for a bound variable, and a spinner row listing named constant maps. Labels show the
 * panel name, followed by the field's own label in parentheses when the variable is a DataField.
 * In spinner and numeric rows the input widget starts enabled only when the panel is enabled and
 * not hidden, and an enabler is registered on the panel so later changes reach the widgets. Every
 * row stores a binding object in its own tag, and TuningFormBuilder calls these methods while
 * filling a form.
 */
package com.elleren.tuningui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.adapter.StringListAdapter;
import com.elleren.dialog2.CheckPanel;
import com.elleren.dialog2.ItemListPanel;
import com.elleren.dialog2.Panel;
import com.elleren.ecu.ConstantMap;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScalarVirtualField;
import com.elleren.h.model.Variable;
import com.elleren.tuningui.binding.ClickBinding;
import com.elleren.tuningui.binding.ConstantSpinnerBinding;
import com.elleren.tuningui.binding.SpinnerBinding;
import com.elleren.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RowFactory {


    /**
     * The panel is cast to CheckPanel, and a DataField variable must also be a BitEnumField for
     * its label to be read.
     */
    protected static ViewGroup createSpinnerRow(Variable imageField, Panel item, LayoutInflater inflater) {
        boolean enabled = item.isEnabled();
        CheckPanel panel = (CheckPanel) item;
        boolean realRangedField = imageField instanceof DataField;

        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_spinner, null, false);
        TextView label = (TextView) row.findViewById(R.id.label);

        if (realRangedField) {
            label.setText(panel.getName() + StringUtil.parenthesize(((BitEnumField) imageField).getLabel()));
        } else {
            label.setText(panel.getName());
        }

        if (item.isHidden()) {
            label.setEnabled(enabled);
        }

        // Once the layout's generic ids are replaced with tuning_ui ids, later lookups in this row
        // must use the new ids.
        label.setId(R.id.tuning_ui_label);

        Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
        spinner.setId(R.id.tuning_ui_spinner);
        spinner.setTag(imageField);
        // A hidden panel keeps its spinner disabled whatever its enabled state, while the label
        // follows the enabled state alone.
        spinner.setEnabled(enabled && !item.isHidden());
        label.setEnabled(enabled);
        SpinnerEnabler spinnerEnabler = new SpinnerEnabler(item, label, spinner);
        // SpinnerEnabler keeps applying the same rule each time the panel reports a new enabled
        // state.
        panel.setListener(spinnerEnabler);

        row.setTag(new SpinnerBinding(row));
        return row;
    }

    protected static ViewGroup createNumericRow(Variable imageField, Panel item, LayoutInflater inflater) {
        boolean enabled = item.isEnabled();
        CheckPanel panel = (CheckPanel) item;
        boolean realRangedField = imageField instanceof DataField;

        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_numeric, null, false);
        TextView label = (TextView) row.findViewById(R.id.label);
        if (realRangedField) {
            label.setText(panel.getName() + StringUtil.parenthesize(((RangedVariable) imageField).getLabel()));
        } else {
            label.setText(panel.getName());
        }

        if (item.isHidden()) {
            label.setEnabled(enabled);
        }
        label.setId(R.id.tuning_ui_label);

        TextView input = ((TextView) row.findViewById(R.id.value));

        // DataField values are formatted by RangedVariable.formatCurrent; any other variable is
        // cast to ScalarVirtualField, so another type throws ClassCastException here.
        if (realRangedField) {
            input.setText(((RangedVariable) imageField).formatCurrent());
        } else {
            input.setText(String.valueOf(((ScalarVirtualField) imageField).getFormattedValue()));
        }
        input.setId(R.id.tuning_ui_field);
        input.setTag(imageField);
        // As in the spinner row, the value view stays disabled for a hidden panel.
        input.setEnabled(enabled && !item.isHidden());
        label.setEnabled(enabled);

        NumericEnabler numericEnabler = new NumericEnabler(item, label, input);
        panel.setListener(numericEnabler);

        row.setTag(new ClickBinding(row));
        return row;
    }

    /**
     * The spinner lists the names of the panel's constant maps in the panel's order; unlike the
     * other rows, this one keeps the layout's ids, registers no enabler and tags the spinner with
     * the panel itself instead of a field.
     */
    public static ViewGroup createArrayRow(ItemListPanel item, LayoutInflater inflater, Context context) {
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_spinner, null, false);

        TextView label = (TextView) row.findViewById(R.id.label);
        label.setText(item.getName());
        List<String> data = new ArrayList<String>();
        for (ConstantMap map : item.getItems()) {
            data.add(map.getName());
        }

        StringListAdapter adapter = new StringListAdapter(
                context, android.R.layout.simple_spinner_item, data, 0);
        adapter.resetDropDownLayout();

        Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setTag(item);

        row.setTag(new ConstantSpinnerBinding(row));
        return row;
    }


}
