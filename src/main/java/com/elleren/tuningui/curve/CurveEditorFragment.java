/*
 * Android fragment that edits a two-dimensional curve: a CurveEditorView draws and drags the
 * points, while this class converts between axis values and pixels and writes changes back to the
 * curve's x and y fields. Each changed drag records an undo entry, queues the touched column of
 * every axis to the ECU through CommandDispatcher and saves the project. A value bins list shows
 * the points under a header of axis labels, and an optional enable switch from the parent dialog
 * grays the curve and blocks edits. The fragment registers itself as a panel with the
 * TuningActivity from onCreate until onDestroy.
 */
package com.elleren.tuningui.curve;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.command2.CommandDispatcher;
import com.elleren.dialog2.Dialog2;
import com.elleren.dialog2.DialogLink;
import com.elleren.ecu.EcuSession;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.h.model.DataField;
import com.elleren.h.model.Table2DField;
import com.elleren.tuningui.PagePanelListener;
import com.elleren.tuningui.TuningActivity;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.tuningui.item.ScalarItem;
import com.elleren.tuningui.view.CurveEditorView;
import com.elleren.tuningui.view.TableData;
import com.elleren.util.UndoStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurveEditorFragment extends ActionPanel implements View.OnTouchListener, PagePanelListener, TableData {

    static final String TAG = CurveEditorFragment.class.getName();

    /**
     * Definition resolved in onCreate from the id stored in the arguments; used to find the parent
     * dialog and as the target of queued writes.
     */
    private EcuSession ecu;

    private String curveName;

    /**
     * Curve being edited; set by newInstance, then read again from source in onCreate.
     */
    GraphDefinition curve;

    CurveEditorView curveEditor;

    ValueBinsAdapter binsAdapter;

    /**
     * Point index last chosen through selectSeries and passed to the editor view as its selected
     * index.
     */
    int selectedRow;

    private ListView binsList;

    boolean curveDisabled;

    /**
     * Undo history of single cell changes; recordChange pushes and undo pops, and the activity's
     * undo action follows whether it is empty.
     */
    private final UndoStack dragState = new UndoStack();
    /**
     * Member of the parent dialog whose enabled state drives curveDisabled; null when the dialog
     * or member is not found.
     */
    private DialogLink enableSwitch;
    /**
     * Y axis that setCell writes to; getSize returns it.
     */
    int selectedSeries = 0;
    private ScalarItem source;

    /**
     * Keeps the scalar item in a field and stores its id and title as arguments; onCreate uses
     * those two strings to look up the ECU definition and the parent dialog.
     */
    public static CurveEditorFragment newInstance(ScalarItem scalar) {
        CurveEditorFragment f = new CurveEditorFragment();
        f.source = scalar;
        f.curve = scalar.getDefinition();
        Bundle args = new Bundle();
        args.putString("ecu_definition_namespace", scalar.getId());
        args.putString("parent_dialog_name", scalar.getTitle());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ecu = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(
                getArguments().getString("ecu_definition_namespace"));
        // The name comes from the curve set in newInstance, before curve is read again below.
        curveName = curve.getName();
        String parentName = getArguments().getString("parent_dialog_name");
        if (parentName != null) {
            Dialog2 parentDialog = ecu.getController().findDialog(parentName, "");
            if (parentDialog != null) {
                enableSwitch = parentDialog.findMember(curveName);
            }
        }
        curve = source.getDefinition();

        // For a standalone curve the axis bounds are replaced by 1.75 times the smallest and
        // largest sample values, e.g. x samples 10, 20 and 40 give xMin 17.5 and xMax 70. The y
        // samples of all series are pooled into one y range.
        if (curve.standalone) {
            float xMin = Float.MAX_VALUE;
            float xMax = Float.MIN_VALUE;
            for (int column = 0; column < curve.getXAxis().getWidth(); column++) {
                float xValue = curve.getXAxis().getValueAt(column, 0);
                if (xMin > xValue) {
                    xMin = xValue;
                }
                if (xMax < xValue) {
                    xMax = xValue;
                }
            }
            curve.setXMin(Double.toString(xMin * 1.75f));
            curve.setXMax(Double.toString(xMax * 1.75f));

            float yMin = Float.MAX_VALUE;
            float yMax = Float.MIN_VALUE;
            for (int curveIndex = 0; curveIndex < curve.getYAxes().size(); curveIndex++) {
                for (int column = 0; column < curve.getYAxis(curveIndex).getWidth(); column++) {
                    float yValue = curve.getYAxis(curveIndex).getValueAt(column, 0);
                    if (yMin > yValue) {
                        yMin = yValue;
                    }
                    if (yMax < yValue) {
                        yMax = yValue;
                    }
                }
            }
            curve.setYMin(Double.toString(yMin * 1.75f));
            curve.setYMax(Double.toString(yMax * 1.75f));
        }
        ((TuningActivity) getActivity()).addPanel(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TuningActivity) getActivity()).removePanel(this);
    }

    /**
     * Builds the editor, or an HTML list of errors in its place when the curve is missing or fails
     * validation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> errors = new ArrayList<>();
        if (curve == null) {
            errors.add(getResources().getString(R.string.err_no_curve, curveName));
        } else {
            errors.addAll(curve.validate());
        }
        // Any error replaces the whole editor and returns early, so curveEditor and binsAdapter
        // are not set up for this view.
        if (errors.size() > 0) {
            WebView webView = new WebView(getActivity());
            StringBuilder builder = new StringBuilder();
            builder.append(getActivity().getString(R.string.err_curve_defn_header));
            builder.append("<ul>");
            for (String error : errors) {
                builder.append("<li>" + error + "</li>");
            }
            builder.append("</ul>");
            webView.loadData(builder.toString(), "text/html", "UTF-8");
            return wrapInPaddingContainer(container, inflater, webView, source.getName());
        }

        View curveEditorView = inflater.inflate(R.layout.curveeditor, null);

        curveEditor = (CurveEditorView) curveEditorView.findViewById(R.id.curveEditView);

        curveEditor.bindController(this);
        curveEditor.setOnTouchListener(this);

        setupValueBins(inflater, curveEditorView);

        // Every new view starts with point 0 selected.
        selectedRow = 0;
        curveEditor.setSelectedIndex(selectedRow);

        // Without a linked switch the curve counts as enabled; with one, curveDisabled mirrors the
        // switch now and through CurveEnabledListener afterwards.
        curveDisabled = false;
        if (enableSwitch != null) {
            curveDisabled = !enableSwitch.isEnabled();
            enableSwitch.setListener(new CurveEnabledListener(this));
        }
        curveEditor.setGrayscale(curveDisabled);

        // The bins list built in setupValueBins starts hidden.
        View controls = curveEditorView.findViewById(R.id.curve_editor_value_bins_list);
        controls.setVisibility(View.GONE);

        return wrapInPaddingContainer(container, inflater, curveEditorView, source.getName());
    }

    /**
     * Builds the bins list header from the x label and one bold text view per y axis, then
     * attaches the adapter and the click handlers. The header texts are captured so the long-click
     * handler can reuse them.
     */
    private void setupValueBins(LayoutInflater inflater, View curveEditorView) {
        binsAdapter = new ValueBinsAdapter(this);
        binsList = (ListView) curveEditorView.findViewById(R.id.curve_editor_value_bins_list);
        LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.valuebins_bit, null);
        LinearLayout.LayoutParams layoutParams = createBinLayoutParams();
        if (curveDisabled) {
            lay.setBackgroundColor(getResources().getColor(R.color.curveeditor_disabled_overlay_background));
            curveEditorView.setBackgroundColor(getResources().getColor(R.color.curveeditor_disabled_overlay_background));
        }
        TextView xbin = (TextView) lay.findViewById(R.id.valuebin_x);
        Table2DField xAxis = curve.getXAxis();
        // Labels are upper-cased with a fixed English locale so the result does not depend on the
        // device language; a missing x axis or label leaves the layout's default text.
        if ((xAxis != null) && (xAxis.getLabel() != null)) {
            xbin.setText(xAxis.getLabel().toUpperCase(Locale.ENGLISH));
        }
        xbin.setTypeface(null, Typeface.BOLD);
        xbin.setLayoutParams(layoutParams);
        xbin.setTextColor(getResources().getColor(R.color.curveeditor_valuebins_header_text));
        String xLabel = xbin.getText().toString();
        final ArrayList<String> yLabels = new ArrayList<>();
        for (int n = 0; n < curve.getYAxes().size(); n++) {
            TextView tv = (TextView) inflater.inflate(R.layout.valuebin, null);
            if (curve.getYAxis(n).getLabel() != null) {
                tv.setText(curve.getYAxis(n).getLabel().toUpperCase(Locale.ENGLISH));
            }
            // Each y header gets its own id, offset by its series index.
            tv.setId(13579 + n);
            tv.setTextColor(getResources().getColor(R.color.curveeditor_valuebins_header_text));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setLayoutParams(layoutParams);
            yLabels.add(tv.getText().toString());
            lay.addView(tv);
        }
        binsList.setDividerHeight(0);
        // The header is added as not selectable and shifts adapter positions by one, which
        // BinItemClickListener subtracts again.
        binsList.addHeaderView(lay, null, false);
        binsList.setAdapter(binsAdapter);
        binsList.setLongClickable(true);
        binsList.setOnItemClickListener(new BinItemClickListener(this));
        binsList.setOnItemLongClickListener(new ValueBinLongClickListener(this, xAxis, inflater, xLabel, yLabels));
    }

    // Places a view below the given anchor, aligned to the parent's left edge.
    static RelativeLayout.LayoutParams createBelowLayoutParams(int anchorId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, anchorId);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return params;
    }

    /**
     * Splits a bins row evenly between the x column and each y axis by layout weight. The division
     * is on integers, so 2 y axes give 100 / 3 = 33 per column.
     */
    final LinearLayout.LayoutParams createBinLayoutParams() {
        float weight = 100 / (curve.getYAxes().size() + 1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        return layoutParams;
    }

    /**
     * BinItemClickListener passes the tapped point's index here; the list is refreshed so its
     * highlight moves too.
     */
    public final void selectSeries(int position) {
        curveEditor.setSelectedIndex(position);
        selectedRow = position;
        binsAdapter.notifyDataSetChanged();
    }

    @Override
    public final int getRowCount() {
        return curve.getXColumnCount();
    }

    @Override
    public final int getColumnCount() {
        return curve.getYColumnCount();
    }

    @Override
    public final String getRowLabel(int row) {
        // Labels evenly spaced ticks rather than sample points: row r maps linearly from xMin to
        // xMax, e.g. range 0..100 with 5 columns gives row 2 = 100 * 2 / 4 = 50.
        float value = (curve.getXMax() - curve.getXMin()) * row / (curve.getXColumnCount() - 1) + curve.getXMin();
        return curve.getXAxis().formatValue(value);
    }

    @Override
    public final String getColumnLabel(int column) {
        // Same spacing as getRowLabel but reversed so column 0 is the top value: range 0..80 with
        // 5 columns gives column 0 = 80 and column 4 = 0. The first y axis formats every label.
        float value = (curve.getYMax() - curve.getYMin()) * (curve.getYColumnCount() - 1 - column) / (curve.getYColumnCount() - 1) + curve.getYMin();
        return curve.getYAxis(0).formatValue(value);
    }

    @Override
    public final int getColumnSize(int series) {
        // A series can draw only as many points as both its own y field and the shared x field
        // hold; widths 8 and 6 give 6.
        return Math.min(curve.getXAxis().getWidth(), curve.getYAxis(series).getWidth());
    }

    @Override
    public final float getScale(int row) {
        // Converts the x value of point row to a pixel offset from the graph's left edge, clamping
        // to the axis bounds first; width 400 over 0..200 maps 50 to 100 px and 250 to 400 px.
        float xRange = curve.getXMax() - curve.getXMin();
        float scaleX = curveEditor.getGraphWidth() / xRange;
        float xValue = curve.getXAxis().getValueAt(row, 0);
        if (xValue < curve.getXMin()) {
            xValue = curve.getXMin();
        }
        if (xValue > curve.getXMax()) {
            xValue = curve.getXMax();
        }
        float value = (xValue - curve.getXMin()) * scaleX;
        return value;
    }

    /**
     * Here row is the series and column the point. The value is clamped, scaled to the graph
     * height and flipped, so height 300 over 0..100 puts 25 at 225.
     */
    @Override
    public final float getCell(int row, int column) {
        float yRange = curve.getYMax() - curve.getYMin();
        float scaleY = curveEditor.getGraphHeight() / yRange;
        float yValue = curve.getYAxis(row).getValueAt(column, 0);
        if (yValue < curve.getYMin()) {
            yValue = curve.getYMin();
        }
        if (yValue > curve.getYMax()) {
            yValue = curve.getYMax();
        }
        float value = (yValue - curve.getYMin()) * scaleY;
        // Screen y grows downwards.
        value = curveEditor.getGraphHeight() - value;
        return value;
    }

    @Override
    public final void setCell(int column, float x, float y) {
        float xRange = curve.getXMax() - curve.getXMin();
        float scaleX = curveEditor.getGraphWidth() / xRange;
        float yRange = curve.getYMax() - curve.getYMin();
        float scaleY = curveEditor.getGraphHeight() / yRange;
        // Reverses getScale and getCell: with width 400 over x 0..200 and height 300 over y
        // 0..100, pixel (100, 225) becomes x 50 and y 25.
        y = curveEditor.getGraphHeight() - y;
        float xValue = (x / scaleX) + curve.getXMin();
        float yValue = (y / scaleY) + curve.getYMin();
        boolean updated = false;
        // A hidden curve keeps its x values and a locked one its y values; each field is recorded
        // and written only when the new value differs exactly from the stored one.
        if (!curve.isHidden()) {
            Table2DField xAxis = curve.getXAxis();
            if (xAxis.getValueAt(column, 0) != xValue) {
                recordChange(xAxis, column);
                xAxis.setValue(column, xValue);
                updated = true;
            }
        }
        if (!curve.isLocked()) {
            // Only the series in selectedSeries moves; the other y axes are untouched.
            Table2DField yAxis = curve.getYAxis(selectedSeries);
            if (yAxis.getValueAt(column, 0) != yValue) {
                recordChange(yAxis, column);
                yAxis.setValue(column, yValue);
                updated = true;
            }
        }
        if (updated) {
            selectRow(column);
            if (binsAdapter != null) {
                binsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The selection itself is not changed here: each axis page is marked modified, the given
     * column of the x axis and of every y axis is queued to the ECU, and the project is saved
     * through the x axis's ECU.
     */
    @Override
    public final void selectRow(int column) {
        ((TuningActivityListener) getActivity()).onConstantModified(curve.getXAxis().getPage());
        CommandDispatcher.queueParameterAt(ecu, curve.getXAxis(), column);
        for (int index = 0; index < curve.getYAxes().size(); index++) {
            ((TuningActivityListener) getActivity()).onConstantModified(curve.getYAxis(index).getPage());
            CommandDispatcher.queueParameterAt(ecu, curve.getYAxis(index), column);
        }
        curve.getXAxis().getEcu().saveProject();
    }

    @Override
    public final int getActiveRow() {
        // Reports the number of y axes. createEditView hides the series button when this is 1.
        return curve.getYAxes().size();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Has the enable switch notify its listener again, so a linked CurveEnabledListener can resync
     * the gray state; does nothing without a switch.
     */
    @Override
    public final void refresh() {
        if (enableSwitch != null) {
            enableSwitch.notifyListener();
        }
    }

    @Override
    public final void burn() {
    }

    @Override
    public final void updateState() {
    }

    /**
     * Called before setCell writes the new value, so the undo stack sees the cell as it was; it
     * also enables the activity's undo action.
     */
    final void recordChange(Table2DField xAxis, int column) {
        dragState.recordArrayChange(xAxis, column, 0);
        ((TuningActivity) getActivity()).setUndoEnabled(true);
    }

    /**
     * Undoes one recorded cell change per call and marks the restored field's page modified; undo
     * is switched off once the stack empties. An empty stack does nothing.
     */
    @Override
    public final void undo() {
        if (!dragState.isEmpty()) {
            DataField memberValue = dragState.undo();
            ((TuningActivityListener) getActivity()).onConstantModified(memberValue.getPage());
            if (dragState.isEmpty()) {
                ((TuningActivity) getActivity()).setUndoEnabled(false);
            }
            binsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean isEditEnabled() {
        return !curveDisabled;
    }

    @Override
    public final boolean hasEditControls() {
        return true;
    }

    @Override
    public final boolean onEnterEdit() {
        // Re-enables the cursor that onExitEdit turned off.
        curveEditor.setCursorEnabled(true);
        return false;
    }

    /**
     * Previous and next go to PreviousBinClickListener and NextBinClickListener; for a single y
     * axis the series button is made invisible but keeps its space, otherwise it goes to
     * NextHeaderClickListener.
     */
    @Override
    public final View createEditView(LayoutInflater inflater) {
        View controls = inflater.inflate(R.layout.curve_editor_controls, null, false);
        controls.findViewById(R.id.previous).setOnClickListener(new PreviousBinClickListener(this));
        controls.findViewById(R.id.next).setOnClickListener(new NextBinClickListener(this));
        if (getActiveRow() == 1) {
            controls.findViewById(R.id.series).setVisibility(View.INVISIBLE);
        } else {
            controls.findViewById(R.id.series).setOnClickListener(new NextHeaderClickListener(this));
        }
        return controls;
    }

    @Override
    public final void onExitEdit() {
        curveEditor.setCursorEnabled(false);
    }

    @Override
    public final int getSize() {
        return selectedSeries;
    }

    /**
     * Falls back to "..." when the curve has no first x axis variable; getTitle does the same for
     * each label index.
     */
    @Override
    public final String getName() {
        return curve.getFirstXAxisVariable() != null ? curve.getFirstXAxisVariable() : "...";
    }

    @Override
    public final String getTitle(int index) {
        return curve.getLabel(index) != null ? curve.getLabel(index) : "...";
    }

}
