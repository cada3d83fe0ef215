/*
 * Turns a dialog page into a form view: it inflates the form container, sizes its TuningFormLayout
 * from the given width and height, then walks the page's panels in order and appends one row for
 * each panel it can show. The row kind follows the panel type and, for check panels, the entity
 * their binding resolves to: bit and virtual enums become spinners, 2D tables a single indexed
 * value, and other ranged and scalar variables numeric rows. Panels it cannot show are skipped,
 * some with a log warning. Every row except the plain text row stores a binding object in its tag.
 */
package com.elleren.tuningui.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.dialog2.CheckPanel;
import com.elleren.dialog2.CloseButton;
import com.elleren.dialog2.DialogPage;
import com.elleren.dialog2.ItemListPanel;
import com.elleren.dialog2.Panel;
import com.elleren.dialog2.SelectPanel;
import com.elleren.dialog2.SliderPanel;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScalarVirtualField;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.VirtualEnumField;
import com.elleren.h.model.VirtualField;
import com.elleren.tuningui.binding.ClickBinding;
import com.elleren.tuningui.binding.CommandButtonBinding;
import com.elleren.tuningui.binding.EnumSpinnerBinding;
import com.elleren.tuningui.binding.SeekBarBinding;
import com.elleren.util.NumberUtil;
import com.elleren.util.StringUtil;

import java.util.List;

public class TuningFormBuilder extends RowFactory {

    private static final String TAG = TuningFormBuilder.class.getName();

    /**
     * Inflates a form container and adds a row for each panel of the page.
     *
     * @return the inflated container layout
     */
    public static ViewGroup buildForm(DialogPage page, LayoutInflater inflater, int width, int height, Context context) {

        // The inflated root is what gets returned; rows go into its inner container view.
        ViewGroup tuningTableLayout = (ViewGroup) inflater.inflate(R.layout.tuning_form_container, null);
        ViewGroup container = (ViewGroup) tuningTableLayout.findViewById(R.id.container);
        // Only a TuningFormLayout container gets a size, 70 less than the given width and 60 less
        // than the given height.
        if (container instanceof TuningFormLayout) {
            ((TuningFormLayout) container).setSize(width - 70, height - 60);
        }


        // A null page returns the container with no rows.
        if (page != null) {

            // Each panel is tested against the types in turn, and a panel matching none of them
            // adds no row.
            for (Panel item : page.getPanels()) {

                if (item instanceof CheckPanel) {

                    CheckPanel checkPanel = ((CheckPanel) item);
                    // A bound check panel adds a row only when its binding resolves to a non-null
                    // entity of a handled kind; a null result is skipped without a log message.
                    if (!checkPanel.isNoBinding()) {

                        Entity controller = checkPanel.getBinding().resolve();
                        if (controller != null) {
                            if (controller instanceof DataField) {
                                DataField field = (DataField) controller;
                                Log.d(TAG, "Constant name:" + field.getName() + " page:" + field.getPage());

                                // Bit enums get a spinner; every DataField that is neither a bit
                                // enum nor a 2D table falls to the last branch and is cast to
                                // RangedVariable.
                                if (field instanceof BitEnumField) {

                                    BitEnumField bitField = (BitEnumField) field;
                                    field.getPage();
                                    container.addView(createSpinnerRow(bitField, item, inflater));

                                } else if (field instanceof Table2DField) {

                                    Table2DField tableField = (Table2DField) field;

                                    // Table rows are built here rather than in RowFactory, with a
                                    // ValueEnabler in place of NumericEnabler.
                                    boolean enabled = item.isEnabled();
                                    CheckPanel panel = (CheckPanel) item;
                                    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_array_indice, null, false);
                                    List<Integer> arrayIndices = panel.getBinding().getIndices();


                                    // Only a binding with exactly one index fills the row: indices
                                    // [3] show Float.toString(getValueAt(3, 0)) in the value view.
                                    // With no indices or with several, the row is still added and
                                    // tagged, but keeps the layout's own ids and text and gets no
                                    // enabler.
                                    if (arrayIndices != null && arrayIndices.size() == 1) {

                                        TextView label = (TextView) row.findViewById(R.id.label);
                                        label.setText(panel.getName() + StringUtil.parenthesize(tableField.getLabel()));
                                        if (item.isHidden()) {
                                            label.setEnabled(enabled);
                                        }
                                        label.setId(R.id.tuning_ui_label);


                                        TextView input = ((TextView) row.findViewById(R.id.value));
                                        input.setId(R.id.tuning_ui_field);
                                        input.setText(Float.toString(tableField.getValueAt(arrayIndices.get(0), 0)));
                                        // The value view is tagged with the whole table field, not
                                        // with the selected cell.
                                        input.setTag(tableField);
                                        // The value view starts disabled for a hidden panel,
                                        // whatever its enabled state.
                                        input.setEnabled(enabled && !item.isHidden());
                                        label.setEnabled(enabled);

                                        ValueEnabler valueEnabler = new ValueEnabler(item, label, input);
                                        panel.setListener(valueEnabler);

                                    } else if (arrayIndices != null) {
                                        arrayIndices.size();
                                    }
                                    row.setTag(new ClickBinding(row));
                                    container.addView(row);

                                } else {
                                    // Any other DataField must be a RangedVariable, or this cast
                                    // throws ClassCastException.
                                    RangedVariable rangedVariableField = (RangedVariable) field;
                                    container.addView(createNumericRow(rangedVariableField, item, inflater));
                                }

                            } else if (controller instanceof VirtualField) {
                                VirtualField field = (VirtualField) controller;
                                // Virtual enums become spinners and scalar virtual fields numeric
                                // rows; any other virtual field adds no row.
                                if (field instanceof VirtualEnumField) {
                                    VirtualEnumField enumField = (VirtualEnumField) field;
                                    container.addView(createSpinnerRow(enumField, item, inflater));

                                } else if (field instanceof ScalarVirtualField) {
                                    ScalarVirtualField scalarField = (ScalarVirtualField) field;
                                    container.addView(createNumericRow(scalarField, item, inflater));
                                }
                            }
                        }
                    } else if (checkPanel.isNoBinding() && !checkPanel.getName().equals("")) {
                        // Inflating against the container with attachToRoot false gives the row
                        // the container's layout params without adding it, so the addView below
                        // adds it exactly once.
                        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_text, container, false);
                        container.addView(row);

                        TextView textView = (TextView) row.findViewById(R.id.label);
                        textView.setText(checkPanel.getName());

                        if (!checkPanel.isBangPrefixed()) {
                            checkPanel.isHashPrefixed();
                        }
                    }

                } else if (item instanceof CloseButton) {

                    final CloseButton closeButton = (CloseButton) item;

                    // A close button without a target adds no row, only a warning in the log.
                    if (closeButton.getTarget() == null) {
                        Log.w(TAG, "Couldn't find controller command " + closeButton.getLabel() + " for commandButton");
                        continue;
                    }

                    boolean enabled = closeButton.isEnabled();

                    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_command_button, null, false);

                    Button commandButton = (Button) row.findViewById(R.id.commandButton);
                    commandButton.setText(closeButton.getName());
                    // The button's tag holds the CloseButton itself, and ButtonEnabler keeps the
                    // button's enabled state in step with the panel.
                    commandButton.setTag(closeButton);
                    commandButton.setEnabled(enabled);

                    ButtonEnabler buttonEnabler = new ButtonEnabler(commandButton);
                    closeButton.setListener(buttonEnabler);
                    row.setTag(new CommandButtonBinding(row));
                    container.addView(row);

                } else if (item instanceof SliderPanel) {

                    SliderPanel slideItem = (SliderPanel) item;
                    // A slider whose binding resolves to null is skipped with a warning; a
                    // resolved entity must be a RangedVariable, or the cast throws.
                    Entity constantField = slideItem.getBinding().resolve();

                    if (constantField != null) {
                        RangedVariable rangedConstantField = (RangedVariable) constantField;
                        boolean enabled = item.isEnabled();
                        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_slider, null, false);

                        TextView label = (TextView) row.findViewById(R.id.label);
                        label.setText(slideItem.getName() + StringUtil.parenthesize(rangedConstantField.getLabel()));
                        SeekBar seekBar = (SeekBar) row.findViewById(R.id.value);

                        seekBar.setTag(rangedConstantField);
                        // The bar runs from 0 to 100 and starts at the percentage
                        // NumberUtil.percentOf gives for the current value between the lower and
                        // upper limits, truncated to an int by the cast.
                        seekBar.setMax(100);
                        seekBar.setProgress((int) NumberUtil.percentOf(rangedConstantField.getValue(), rangedConstantField.getLowerLimit(), rangedConstantField.getUpperLimit()));
                        TextView seekBarValue = (TextView) row.findViewById(R.id.seekBarValue);
                        // The shown value is converted back from the truncated progress rather
                        // than read from the field, so it matches the bar position.
                        seekBarValue.setText(Float.toString(NumberUtil.fromPercent(seekBar.getProgress(), rangedConstantField.getLowerLimit(), rangedConstantField.getUpperLimit())));

                        slideItem.setListener(new SliderEnabler(seekBar, seekBarValue, label));
                        // Unlike spinner and numeric rows, slider widgets ignore the hidden flag,
                        // both here and in SliderEnabler.
                        seekBar.setEnabled(enabled);
                        seekBarValue.setEnabled(enabled);
                        label.setEnabled(enabled);

                        row.setTag(new SeekBarBinding(row));
                        container.addView(row);
                    } else {
                        Log.w(TAG, "Couldn't find constant " + slideItem.getName4() + " for Slider");
                    }

                } else if (item instanceof ItemListPanel) {

                    // Item list panels go to RowFactory.createArrayRow, which registers no
                    // enabler.
                    container.addView(createArrayRow((ItemListPanel) item, inflater, context));

                } else if (item instanceof SelectPanel) {

                    // A select panel becomes a spinner over its option strings, shown with
                    // simple_spinner_item and dropped down with select_dialog_item; the spinner is
                    // tagged with the panel, and no enabler is registered.
                    SelectPanel enumListItem = (SelectPanel) item;
                    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.tuning_form_row_list_spinner, null, false);
                    TextView label = (TextView) row.findViewById(R.id.label);

                    label.setText(enumListItem.getName());
                    List<String> data = enumListItem.getOptions();
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data);
                    adapter.setDropDownViewResource(android.R.layout.select_dialog_item);

                    Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
                    spinner.setAdapter(adapter);
                    spinner.setTag(enumListItem);

                    row.setTag(new EnumSpinnerBinding(row));
                    container.addView(row);
                }
            }
        }
        // A TuningFormLayout container holds the rows as direct children until its layoutEntries
        // splits them into columns.
        return tuningTableLayout;
    }
}
