/*
 * Edits a lookup table of x-axis bins, y-axis bins and a grid of z values, drawn by a
 * TableEditView through the TableModel methods here. onCreate resolves the table, its axes and its
 * parent dialog entry from the ECU session; onCreateView validates the table, attaches the
 * observers and runs the first interpolation. The axis observers only store targetX and targetY,
 * and updateInterpolation moves the cursor there and derives the bracketing bins and weights. Cell
 * edits made here pass through writeCell, which maps view coordinates to bins, records undo,
 * queues the ECU write and saves the project.
 */
package com.elleren.tuningui.curve;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.command2.CommandDispatcher;
import com.elleren.dialog2.Dialog2;
import com.elleren.dialog2.DialogLink;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.DataField;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.ValueObserver;
import com.elleren.h.model.Variable;
import com.elleren.logger.graph.TableDefinition;
import com.elleren.tuningui.PagePanelListener;
import com.elleren.tuningui.TuningActivity;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.tuningui.item.TableItem;
import com.elleren.tuningui.view.TableEditView;
import com.elleren.tuningui.view.TableModel;
import com.elleren.util.UndoStack;
import com.elleren.widget.ControlBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment-based 3D table editor.
 */
public final class TableEditorFragment extends ActionPanel implements PagePanelListener, TableModel
{
	/**
	 * create() sets this from the item's definition; onCreate then replaces it with the gauge
	 * found under the same name in the ECU session.
	 */
	volatile TableDefinition table;
	volatile TableEditView tableEditView;
	private EcuSession ecuDefinition;
	/**
	 * Value on the parent dialog that contains this value. Table may show as
	 * disabled.
	 */
	private DialogLink parentValue;
	boolean tableDisabled;
	private ControlBar controlBar;
	private TableItem tableDef;
	private String tableName;
	private Variable xAxisDef;
	private Variable yAxisDef;
	/**
	 * Cursor position last applied by updateInterpolation, clamped just inside the axis range and
	 * read together with xIndex and xInterp.
	 */
	private volatile float cursorX;
	private volatile float cursorY;
	/**
	 * Blend weights for the two x bins around the cursor: [0] for the lower bin and [1] for the
	 * upper, summing to 1.
	 */
	private volatile float[] xInterp = new float[2];
	private volatile float[] yInterp = new float[2];
	/**
	 * Latest axis-variable values written by XAxisDataListener and YAxisDataListener;
	 * updateInterpolation acts only when these differ from the cursor.
	 */
	volatile float targetX;
	volatile float targetY;
	private Button burnButton;
	private volatile Table2DField xAxis;
	private volatile Table2DField yAxis;
	private volatile Table2DField zValues;
	/**
	 * Lower bracketing bin index for each axis, returned by findIndex and findNearest.
	 */
	private volatile int xIndex;
	private volatile int yIndex;
	private boolean editingLocked;
	/** Factor used to convert number of decimal places into a factor. */
	double displayScale;
	/**
	 * Selected cell range; start and end positions are inclusive.
	 */
	int selStartX, selStartY;
	/**
	 * Both ends are in view coordinates, where x 0 is the y-label column and a y equal to the
	 * y-bin count is the x-label row.
	 */
	int selEndX, selEndY;
	/**
	 * Each cell write pushes one entry here before the field is changed.
	 */
	private final UndoStack undoHistory = new UndoStack();

	/**
	 * Kept as fields so that onDestroy unsubscribes the same instances that onCreateView attached.
	 */
	private final ValueObserver xAxisListener = new XAxisDataListener(this);
	private final ValueObserver yAxisListener = new YAxisDataListener(this);
	private final ValueObserver tableListener = new TableDataListener(this);

	/** Factory method. */
	public static TableEditorFragment create(final TableItem tableDef)
	{
		// The bundle carries only the namespace and the parent dialog name; tableDef and table are
		// set directly on the instance.
		TableEditorFragment f = new TableEditorFragment();
		f.tableDef = tableDef;
		f.table = tableDef.getDefinition();

		Bundle args = new Bundle();
		args.putString("ecu_definition_namespace", tableDef.getId());
		args.putString("parent_dialog_name", tableDef.getTitle());
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The item's id, passed as the namespace, selects the ECU session; the parent dialog is
		// looked up in that session's controller.
		ecuDefinition = ElleRenApplication.getProject().getECUDefinitionProvider()
				.findDefinition(getArguments().getString("ecu_definition_namespace"));
		tableName = table.getName();
		String parentDialog = getArguments().getString("parent_dialog_name");
		if (parentDialog != null) {
			Dialog2 dialog = ecuDefinition.getController().findDialog(parentDialog, "");
			if (dialog != null) {
				parentValue = dialog.findMember(tableName);
			}
		}

		// Defaults to enabled when no parent entry is found; otherwise it mirrors the entry and
		// follows later changes through TableEnabledListener.
		tableDisabled = false;
		if (parentValue != null) {
			tableDisabled = !parentValue.isEnabled();
			parentValue.setListener(new TableEnabledListener(this));
		}

		// The bins read below are the ones the session holds under this name.
		table = ecuDefinition.findGaugeByName(tableName);
		xAxis = table.getXBins();
		yAxis = table.getYBins();
		zValues = table.getZBins();
		xAxisDef = table.getXAxis();
		yAxisDef = table.getYAxis();
		if (xAxisDef != null) cursorX = xAxisDef.getValue();
		if (yAxisDef != null) cursorY = yAxisDef.getValue();
		// Offsetting the targets by one ensures that the first updateInterpolation call in
		// onCreateView sees a change and computes the indices and weights.
		targetX = cursorX + 1;
		targetY = cursorY + 1;
		// The initial selection is the single cell x 1, y 0: the first z column in the top view
		// row, which shows the last y bin.
		selStartX = 1;
		selStartY = 0;
		selEndX = 1;
		selEndY = 0;

		// The host activity must be a TuningActivity; onDestroy removes this panel again.
		TuningActivity activity = (TuningActivity) getActivity();
		activity.addPanel(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("TableEditorFragment", "onPause " + getArguments().getString("dialog"));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("TableEditorFragment", "onStop " + getArguments().getString("dialog"));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d("TableEditorFragment", "onDestroyView " + getArguments().getString("dialog"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("TableEditorFragment", "onDestroy " + getArguments().getString("dialog"));

		// Releases the observers attached in onCreateView and leaves the activity's panel list.
		ecuDefinition.unsubscribeVariables(xAxisListener);
		ecuDefinition.unsubscribeVariables(yAxisListener);
		ecuDefinition.removeUpdateListener(tableListener);
		TuningActivity activity = (TuningActivity) getActivity();
		activity.removePanel(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.d("TableEditorFragment", "onDetach " + getArguments().getString("dialog"));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		List<String> errors = new ArrayList<String>();
		// For a missing or invalid table, the panel is an HTML list of errors, and no observers
		// are attached.
		if (table == null) {
			errors.add(getResources().getString(R.string.err_no_table, tableName));
		} else {
			errors.addAll(table.validate());
		}

		if (errors.size() > 0) {
			WebView result = new WebView(getActivity());
			StringBuilder html = new StringBuilder();
			html.append(getActivity().getString(R.string.err_table_defn_header));
			html.append("<ul>");
			for (String message : errors) {
				html.append("<li>" + message + "</li>");
			}
			html.append("</ul>");
			result.loadData(html.toString(), "text/html", "UTF-8");
			return result;
		}

		View panelRoot = inflater.inflate(R.layout.tableeditor, null);
		tableEditView = (TableEditView) panelRoot.findViewById(R.id.tableEditView);
		tableEditView.setModel(this);
		// Show the table greyed out while it is disabled
		tableEditView.setGrayscale(tableDisabled);

		// follow the axis variables and table updates
		ecuDefinition.attachListener(xAxisListener, xAxisDef);
		ecuDefinition.attachListener(yAxisListener, yAxisDef);
		ecuDefinition.addUpdateListener(tableListener);

		// One unit of the last displayed digit; for example, 2 fraction digits give 0.01.
		displayScale = 1 / Math.pow(10.0, zValues.getFractionDigits());
		// Needs tableEditView set, since it ends by posting a redraw on it.
		updateInterpolation();
		return wrapInPaddingContainer(container, inflater, panelRoot, tableDef.getName());
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.tuning_form_menu, menu);
		MenuItem item = menu.findItem(R.id.burn);
		burnButton = (Button) item.getActionView();
		burnButton.setText(R.string.burn);
		burnButton.setEnabled(false);
	}

	/** Returns a constrained input field for entering a signed decimal number. */
	EditText createEditText()
	{
		EditText result = new EditText(getActivity());
		// Asks for a signed decimal keypad; the key listener also admits a comma.
		result.setRawInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		result.setKeyListener(DigitsKeyListener.getInstance("-0123456789.,"));
		return result;
	}

	final void updateInterpolation()
	{
		// Proceeds only when an axis target has moved, so table updates with unchanged targets
		// return at once.
		if (cursorX != targetX || cursorY != targetY) {
			cursorX = targetX;
			cursorY = targetY;
		} else {
			return;
		}

		// Clamps the cursor 0.0001 inside the first and last bins so that the search below finds a
		// bin pair within the axis.
		if (cursorX < xAxis.getValueAt(0, 0)) {
			cursorX = xAxis.getValueAt(0, 0) + 0.0001f;
		} else if (cursorX > xAxis.getValueAt(xAxis.getWidth() - 1, 0)) {
			cursorX = xAxis.getValueAt(xAxis.getWidth() - 1, 0) - 0.0001f;
		}

		if (cursorY < yAxis.getValueAt(0, 0)) {
			cursorY = yAxis.getValueAt(0, 0) + 0.0001f;
		} else if (cursorY > yAxis.getValueAt(yAxis.getWidth() - 1, 0)) {
			cursorY = yAxis.getValueAt(yAxis.getWidth() - 1, 0) - 0.0001f;
		}

		// find table indicies
		int col = 1;
		// Finds the first bin above the cursor, and xIndex is the bin before it. For bins 500,
		// 1000 and 1500 with a cursor of 1200, col stops at 2 and xIndex is 1. The weights are
		// then 0.6 and 0.4, from (1200-1000)/(1500-1000).
		while (col < xAxis.getWidth()) {
			if (xAxis.getValueAt(col, 0) > cursorX) {
				break;
			}
			++col;
		}

		xIndex = col - 1;
		float x1 = xAxis.getValueAt(xIndex, 0);
		float x2 = xAxis.getValueAt(xIndex + 1, 0);
		xInterp[1] = (cursorX - x1) / (x2 - x1);
		xInterp[0] = 1.0f - xInterp[1];

		// Same search and weighting for the y axis.
		int row = 1;
		while (row < yAxis.getWidth()) {
			if (yAxis.getValueAt(row, 0) > cursorY) {
				break;
			}
			++row;
		}

		yIndex = row - 1;
		if (row > 0) {
			float y1 = yAxis.getValueAt(row - 1, 0);
			float y2 = yAxis.getValueAt(row, 0);
			yInterp[1] = (cursorY - y1) / (y2 - y1);
			yInterp[0] = 1.0f - yInterp[1];
		}

		// Unlike invalidate, postInvalidate may be called from any thread, so an observer callback
		// can request the redraw.
		tableEditView.postInvalidate();
	}

	/**
	 * True for the view row just past the last y bin, which holds the x-axis labels; with 8 y
	 * bins, that is row 8.
	 */
	private boolean isOutOfRange(int tableIndex)
	{
		return tableIndex == yAxis.getWidth();
	}

	// ----------------------------------------------------------
	// Model implementation
	// ----------------------------------------------------------

	final float getCellValue(final int x, final int y)
	{
		// Maps view cells to data: the label row gives x bin x-1, column 0 gives a y bin with rows
		// flipped, and any other cell gives a z value. With 8 y bins, view row 0 reads y bin 7 and
		// row 7 reads bin 0.
		if (isOutOfRange(y)) {
			return xAxis.getValueAt(x - 1, 0);
		} else if (x == 0) {
			return yAxis.getValueAt(yAxis.getWidth() - y - 1, 0);
		}
		return zValues.getValueAt(x - 1, yAxis.getWidth() - y - 1);
	}

	/** Adds the given amount to every cell in the selected range. */
	void addToSelection(final double delta)
	{
		// Every cell goes through writeCell, so each one adds its own undo entry, ECU write and
		// project save.
		for (int x = selStartX; x <= selEndX; x++) {
			for (int y = selStartY; y <= selEndY; y++) {
				writeCell(x, y, getCellValue(x, y) + delta);
			}
		}
	}

	/** Multiplies every cell in the selected range by the given factor. */
	void multiplySelection(final double factor)
	{
		// Follows the same per-cell path as addToSelection; the product is computed in double and
		// narrowed to float on write.
		for (int x = selStartX; x <= selEndX; x++) {
			for (int y = selStartY; y <= selEndY; y++) {
				writeCell(x, y, getCellValue(x, y) * factor);
			}
		}
	}

	void setCellValue(final int x, final int y, final double value)
	{
		writeCell(x, y, value);
	}

	private void writeCell(final int x, final int y, final double value)
	{
		// Uses the same flipped mapping as getCellValue; the branch taken decides whether col, row
		// or both are used.
		int col = x - 1;
		int row = yAxis.getWidth() - y - 1;
		if (isOutOfRange(y)) {
			// Each branch records undo before writing, reports the field's page as modified,
			// queues the changed bin through CommandDispatcher and redraws.
			recordChange(xAxis, col, 0);
			xAxis.setValue(col, (float) value);
			((TuningActivityListener) getActivity()).onConstantModified(xAxis.getPage());
			CommandDispatcher.queueParameterAt(ecuDefinition, xAxis, col);
			tableEditView.invalidate();
		} else if (x == 0) {
			recordChange(yAxis, row, 0);
			yAxis.setValue(row, (float) value);
			((TuningActivityListener) getActivity()).onConstantModified(yAxis.getPage());
			CommandDispatcher.queueParameterAt(ecuDefinition, yAxis, row);
			tableEditView.invalidate();
		} else {
			recordChange(zValues, col, row);
			zValues.setValue(col, row, (float) value);
			((TuningActivityListener) getActivity()).onConstantModified(zValues.getPage());
			// z values are queued by their flat index from getIndex rather than by column and row.
			int index = zValues.getIndex(col, row);
			CommandDispatcher.queueParameterAt(ecuDefinition, zValues, index);
			// Only z edits recompute the view's value range before redrawing.
			tableEditView.computeValueRange();
			tableEditView.invalidate();
		}
		// Runs after every single cell write.
		ecuDefinition.saveProject();
	}

	public float getValue(final int col, final int row)
	{
		// Reads z directly by data column and row, whereas getCellValue takes view coordinates.
		return zValues.getValueAt(col, row);
	}

	public String getCellText(final int col, final int row)
	{
		return zValues.formatValue(col, row);
	}

	public String getLabel(final int col)
	{
		return xAxis.formatValue(col, 0);
	}

	public String getAxisLabel(final int row)
	{
		return yAxis.formatValue(row, 0);
	}

	/**
	 * The cell and row counts are the x and y bin counts; getMinValue and getMaxValue below return
	 * the x and y display widths.
	 */
	public int getCellCount()
	{
		return xAxis.getWidth();
	}

	public int getRowCount()
	{
		return yAxis.getWidth();
	}

	public int getColumnCount()
	{
		return zValues.getDisplayWidth();
	}

	public int getMinValue()
	{
		return xAxis.getDisplayWidth();
	}

	public int getMaxValue()
	{
		return yAxis.getDisplayWidth();
	}

	/**
	 * These four getters return the selection bounds in order: start x, start y, end x, end y.
	 */
	public int getStep()
	{
		return selStartX;
	}

	public int getSelectedRow()
	{
		return selStartY;
	}

	public int getSelectedColumn()
	{
		return selEndX;
	}

	public int getFocusIndex()
	{
		return selEndY;
	}

	/**
	 * Copies the two x weights into result, which needs room for two floats, and returns the lower
	 * bin; findNearest does the same for y.
	 */
	public int findIndex(final float[] result)
	{
		System.arraycopy(xInterp, 0, result, 0, 2);
		return xIndex;
	}

	public int findNearest(final float[] result)
	{
		System.arraycopy(yInterp, 0, result, 0, 2);
		return yIndex;
	}

	public void selectRange(final int xStart, final int yStart, final int xEnd, final int yEnd)
	{
		// Stores the bounds as given, with no ordering or clamping; the selection loops run from
		// start to end, so a start past its end touches no cells.
		selStartX = xStart;
		selStartY = yStart;
		selEndX = xEnd;
		selEndY = yEnd;

		isOutOfRange(yStart);
	}

	public void onCellLongPress(final int col, final int row)
	{
		// The corner cell below the y labels and left of the x labels holds no value.
		if (col == 0 && isOutOfRange(row)) {
			return;
		}
		EditText result = createEditText();
		// col and row are view coordinates; label cells show their axis bin.
		Table2DField field = isOutOfRange(row) ? xAxis : col == 0 ? yAxis : zValues;
		result.append(field.formatValue(getCellValue(col, row)));

		AlertDialog.Builder saveBuilder = new AlertDialog.Builder(new
				ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Light_Dialog));

		saveBuilder.setTitle(R.string.table_edit_value);
		saveBuilder.setView(result);
		saveBuilder.setPositiveButton(android.R.string.ok, new CellValueListener(this, result, col, row));
		saveBuilder.setNegativeButton(android.R.string.cancel, new CancelListener(this));

		saveBuilder.show();
	}

	@Override
	public void refresh()
	{
		// Lets the parent dialog entry notify its listener, which onCreate set to a
		// TableEnabledListener.
		if (parentValue != null) {
			parentValue.notifyListener();
		}
	}

	@Override
	public void updateState()
	{}

	@Override
	public void burn()
	{}

	private void recordChange(final Table2DField field, final int col, final int row)
	{
		// Any recorded change enables the activity's undo action; undo() disables it again once
		// the history is empty.
		undoHistory.recordArrayChange(field, col, row);
		((TuningActivity) getActivity()).setUndoEnabled(true);
	}

	@Override
	public void undo()
	{
		if (!undoHistory.isEmpty()) {
			// Reverts the latest change and reports the reverted field's page as modified.
			DataField field = undoHistory.undo();
			((TuningActivityListener) getActivity()).onConstantModified(field.getPage());
			if (undoHistory.isEmpty()) {
				((TuningActivity) getActivity()).setUndoEnabled(false);
			}
			tableEditView.invalidate();
		}
	}

	@Override
	public boolean isEditEnabled()
	{
		return !tableDisabled;
	}

	@Override
	public boolean hasEditControls()
	{
		return true;
	}

	@Override
	public boolean onEnterEdit()
	{
		// Clears the control bar reference and locks editing while the edit panel is up;
		// onExitEdit releases the lock and hides the selection.
		controlBar = null;
		// Entering edit resets the selection to the initial single cell.
		selectRange(1, 0, 1, 0);
		editingLocked = true;
		tableEditView.setSelectionVisible(true);
		return true;
	}

	@Override
	public View createEditView(LayoutInflater inflater)
	{
		ViewGroup panel = (ViewGroup) inflater.inflate(R.layout.table_editor_controls, null, false);
		// One listener serves all five buttons; only increment and decrement also receive long
		// presses.
		CellButtonListener listener = new CellButtonListener(this);
		panel.findViewById(R.id.increment).setOnClickListener(listener);
		panel.findViewById(R.id.increment).setOnLongClickListener(listener);
		panel.findViewById(R.id.decrement).setOnClickListener(listener);
		panel.findViewById(R.id.decrement).setOnLongClickListener(listener);
		panel.findViewById(R.id.multiply).setOnClickListener(listener);
		panel.findViewById(R.id.increment_by).setOnClickListener(listener);
		panel.findViewById(R.id.decrement_by).setOnClickListener(listener);
		return panel;
	}

	@Override
	public void onExitEdit()
	{
		// Leaving edit unlocks editing and hides the selection.
		editingLocked = false;
		tableEditView.setSelectionVisible(false);
	}
}
