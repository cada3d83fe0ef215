/*
 * Opens an edit dialog for one curve bin on a long press in the bins list. It reads the pressed
 * bin from the values field and from each y series, and stacks a label and an EditText for each in
 * a RelativeLayout. The edit fields go to BinSaveClickListener, which writes changed values back,
 * while BinCancelClickListener just closes the dialog. While the curve is locked, the fields are
 * shown but disabled.
 */
package com.elleren.tuningui.curve;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.h.model.Table2DField;

import java.util.ArrayList;

/**
 * Edits the value bins.
 */
final class ValueBinLongClickListener implements AdapterView.OnItemLongClickListener {

    final CurveEditorFragment editor;
    private final Table2DField values;
    private final String caption;
    private final ArrayList binLabels;
    private final LayoutInflater inflater;

    ValueBinLongClickListener(final CurveEditorFragment editor, final Table2DField values, final LayoutInflater inflater, final String caption, final ArrayList binLabels) {
        this.editor = editor;
        this.values = values;
        this.inflater = inflater;
        this.caption = caption;
        this.binLabels = binLabels;
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View v, final int position,
            final long id) {

        // Returns false, leaving the long press unhandled, when the curve is disabled or there is
        // no values field.
        if (editor.curveDisabled || values == null) {
            return false;
        }

        // Position 3 in the list edits bin 2.
        int binIndex = position - 1;

        // select the correct row
        if (editor.selectedRow != binIndex) {
            // selectSeries runs only when the pressed bin is not already the selected row.
            editor.selectSeries(binIndex);
        }

        // list positions are offset by one from the bin indices

        // build the dialog
        final RelativeLayout blayout = (RelativeLayout) inflater.inflate(R.layout.curve_bins_editing_dialog, null);

        // caption text view
        final TextView captionText = (TextView) inflater.inflate(R.layout.curve_editing_bin_text, null);
        captionText.setText(caption);

        // assign caption id
        captionText.setId(18937);
        blayout.addView(captionText);

        // value text edit
        final EditText valueEdit = (EditText) inflater.inflate(R.layout.curve_editing_bin_edit, null);

        valueEdit.append(values.formatValue(binIndex, 0));

        if (editor.curve.isLocked()) {
            valueEdit.setEnabled(false);
        }

        // assign value edit box id
        valueEdit.setId(18938);
        // The fixed ids chain the layout: each view is placed below the view whose id is one less,
        // so the value edit 18938 sits under the caption 18937.
        valueEdit.setLayoutParams(CurveEditorFragment.createBelowLayoutParams(18937));
        blayout.addView(valueEdit);

        // assign ids for value bins
        int currentId = 18939;
        final ArrayList editFields = new ArrayList();

        // Each y series adds a label and then an edit, using two ids per series; with two series,
        // the ids run from 18939 to 18942. Each edit lands in editFields at its series index, the
        // order in which BinSaveClickListener reads them back.
        for (int i = 0; i < editor.curve.getYAxes().size(); i++) {
            // add value bin text description
            final TextView text = (TextView) inflater.inflate(R.layout.curve_editing_bin_text, null);
            // binLabels must hold at least one label per y series, in series order.
            text.setText((CharSequence) binLabels.get(i));

            // bin text id
            text.setId(currentId);
            text.setLayoutParams(CurveEditorFragment.createBelowLayoutParams(currentId - 1));
            blayout.addView(text);
            ++currentId;

            // add edit text input field
            final EditText edit = (EditText) inflater.inflate(R.layout.curve_editing_bin_edit, null);
            edit.append(editor.curve.getYAxis(i).formatValue(binIndex, 0));

            if (editor.curve.isLocked()) {
                edit.setEnabled(false);
            }

            // bin edit text id
            edit.setId(currentId);
            edit.setLayoutParams(CurveEditorFragment.createBelowLayoutParams(currentId - 1));
            blayout.addView(edit);
            ++currentId;
            editFields.add(edit);
        }

        // show the dialog
        final AlertDialog.Builder saveBuilder = new AlertDialog.Builder(new
                ContextThemeWrapper(editor.getActivity(), R.style.Theme_Sherlock_Light_Dialog));

        saveBuilder.setTitle(R.string.curve_edit_values);
        saveBuilder.setView(blayout);
        saveBuilder.setInverseBackgroundForced(true);
        saveBuilder.setPositiveButton(android.R.string.ok, new BinSaveClickListener(this, valueEdit, values, binIndex, editFields));
        saveBuilder.setNegativeButton(android.R.string.cancel, new BinCancelClickListener(this));

        saveBuilder.show();

        return false;

    }

}
