/*
 * Shows a tabular model as a grid of colour-coded cells and lets the user drag out a rectangular
 * selection. The grid has one extra column on the left for row axis labels and one extra row at
 * the bottom for column labels, and model rows are drawn upside down so model row 0 sits just
 * above the label row. setModel must run before layout, since onLayout sizes the cells and
 * computes the min/max value range that drawValueCell uses to pick each cell's colour. Drag moves
 * become model.selectRange calls here, while other touch events go to a GestureDetector.
 */
package com.elleren.tuningui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dtadroid.R;
import com.elleren.util.NumberUtil;

/**
 * Table editor view.
 */
public class TableEditView extends View {

	// Data controller.
	TableModel model;

	/**
	 * The selection border is drawn and touch selection accepted only while this is true.
	 */
	private boolean selectionVisible;
	private boolean grayscale = false;

	private Paint gridPaint;
	private Paint highlightPaint;
	private Paint highlightBorderPaint;
	private Paint textPaint;
	private Paint fillPaint;

	/**
	 * Value range over all model cells, recomputed on layout; each cell value is mapped into it to
	 * pick a fill colour.
	 */
	private float minValue;
	private float maxValue;

	private int cellWidth;
	private int cellHeight;

	/**
	 * Package-private, so other code in the package can reach them; here the start point is only
	 * read, and selectionChanged is only set to true.
	 */
	float touchStartX;
	float touchStartY;
	boolean selectionChanged;

	/**
	 * Receives every event except ACTION_MOVE; the listener is given this view.
	 */
	final GestureDetector gestureDetector = new GestureDetector(getContext(), new TableGestureListener(this));

	public TableEditView(Context context) {
		super(context);
		initPaints();
	}

	public TableEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public TableEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		gridPaint = new Paint();
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setColor(getResources().getColor(R.color.logviewer_background));
		gridPaint.setStrokeWidth(.5f);
		gridPaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(0x70ff0000);

		highlightPaint = new Paint();
		highlightPaint.setStyle(Style.FILL);
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setStrokeWidth(getResources().getDimension(R.dimen.highlighted_cell_stroke));
		highlightPaint.setAntiAlias(true);

		highlightBorderPaint = new Paint();
		highlightBorderPaint.setStyle(Style.STROKE);
		highlightBorderPaint.setColor(Color.WHITE);
		highlightBorderPaint.setStrokeWidth(getResources().getDimension(R.dimen.highlighted_cell_stroke));
		highlightBorderPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(1f);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
	}

	/**
	 * Zero saturation grays the grid, fill and highlight paints, and a null filter restores
	 * colour; textPaint is left unfiltered, and onTouchEvent ignores input while grayscale.
	 */
	public final void setGrayscale(boolean enabled) {
		grayscale = enabled;
		ColorMatrixColorFilter filter = null;
		if (grayscale) {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			filter = new ColorMatrixColorFilter(colorMatrix);
		}
		gridPaint.setColorFilter(filter);
		fillPaint.setColorFilter(filter);
		highlightPaint.setColorFilter(filter);
		highlightBorderPaint.setColorFilter(filter);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Integer cell sizes include the label column and row; a 900px width with 8 cells gives
		// 900 / 9 = 100px.
		cellWidth = getWidth() / (model.getCellCount() + 1);
		cellHeight = getHeight() / (model.getRowCount() + 1);
		computeValueRange();
	}

	public final void setModel(TableModel model) {
		this.model = model;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Model row r is drawn at screen row getRowCount() - 1 - r, one column right of the axis
		// labels; each block of cells gets its own fitted text size.
		fitTextSize(cellWidth, cellHeight, model.getColumnCount());
		for (int row = 0; row < model.getRowCount(); ++row) {
			for (int col = 0; col < model.getCellCount(); ++col)
				drawValueCell(canvas, col + 1, row, model.getCellText(col, model.getRowCount() - 1 - row), model.getValue(col, model.getRowCount() - 1 - row), null);
		}

		fitTextSize(cellWidth, cellHeight, model.getMinValue());
		for (int col = 0; col < model.getCellCount(); ++col)
			drawLabelCell(canvas, col + 1, model.getRowCount(), model.getLabel(col));

		fitTextSize(cellWidth, cellHeight, model.getMaxValue());
		for (int row = 0; row < model.getRowCount(); ++row)
			drawLabelCell(canvas, 0, row, model.getAxisLabel(model.getRowCount() - 1 - row));

		final float xVals[] = new float[2];
		final float yVals[] = new float[2];
		// findIndex and findNearest each fill two weights and return the lower column and row
		// around the current point. Each of the four surrounding cells is overlaid with alpha =
		// weight product × 255; with xVals {0.25, 0.75} and yVals {0.6, 0.4} the alphas are 25,
		// 76, 38 and 114 in drawing order.
		final int prevCol = model.findIndex(xVals);
		final int prevRow = model.findNearest(yVals);
		highlightPaint.setAlpha((int) (xVals[0] * yVals[1] * 255));
		drawValueCell(canvas, prevCol + 1, model.getRowCount() - 2 - prevRow, model.getCellText(prevCol, prevRow + 1), model.getValue(prevCol, prevRow + 1), highlightPaint);
		highlightPaint.setAlpha((int) (xVals[1] * yVals[1] * 255));
		drawValueCell(canvas, prevCol + 2, model.getRowCount() - 2 - prevRow, model.getCellText(prevCol + 1, prevRow + 1), model.getValue(prevCol + 1, prevRow + 1), highlightPaint);
		highlightPaint.setAlpha((int) (xVals[0] * yVals[0] * 255));
		if (prevCol >= 0)
			drawValueCell(canvas, prevCol + 1, model.getRowCount() - 1 - prevRow, model.getCellText(prevCol, prevRow), model.getValue(prevCol, prevRow), highlightPaint);
		highlightPaint.setAlpha((int) (xVals[1] * yVals[0] * 255));
		drawValueCell(canvas, prevCol + 2, model.getRowCount() - 1 - prevRow, model.getCellText(prevCol + 1, prevRow), model.getValue(prevCol + 1, prevRow), highlightPaint);

		if (selectionVisible) {
			canvas.drawRect(model.getStep() * cellWidth, model.getSelectedRow() * cellHeight, (model.getSelectedColumn() + 1) * cellWidth, (model.getFocusIndex() + 1) * cellHeight, highlightBorderPaint);
		}

		// Marker dot of radius 10 at the interpolated point: x is prevCol + 1.5 + xVals[1] cells,
		// so prevCol 2 and xVals[1] 0.75 give 4.25 × cellWidth.
		canvas.drawCircle((prevCol + 1.5f + xVals[1]) * cellWidth, (model.getRowCount() - 1.5f - prevRow + yVals[0]) * cellHeight, 10, textPaint);
	}

	private void drawLabelCell(Canvas canvas, int left, int top, String txt) {
		drawValueCell(canvas, left, top, txt, 0, null);
	}

	/**
	 * Paints the cell at grid position (left, top) in cell units: fill coloured by the value's
	 * place in the min/max range, grid outline, optional overlay, then centred text; with
	 * cellHeight 60 and text size 20 the baseline is 40px below the cell top. Labels pass value 0,
	 * so their colour depends on where 0 falls in the range.
	 */
	private void drawValueCell(Canvas canvas, int left, int top, String txt, float val, Paint paint) {
		final int[] rgb = NumberUtil.interpolateColor(val, minValue, maxValue);
		fillPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		canvas.drawRect(left * cellWidth, top * cellHeight, (left) * cellWidth + cellWidth, (top) * cellHeight + cellHeight, fillPaint);
		canvas.drawRect(left * cellWidth, (top) * cellHeight, (left) * cellWidth + cellWidth, (top) * cellHeight + cellHeight, gridPaint);
		if (paint != null)
			canvas.drawRect(left * cellWidth, (top) * cellHeight, (left) * cellWidth + cellWidth, (top) * cellHeight + cellHeight, paint);
		canvas.drawText(txt, (left) * cellWidth + cellWidth / 2, (top) * cellHeight + (cellHeight + textPaint.getTextSize()) / 2.0f, textPaint);
	}

	// Helper method to find an optimal text size.
	private void fitTextSize(float width, float height, int characters) {
		// First, set the maximum available vertical size.
		float txtSize = height;
		textPaint.setTextSize(txtSize);

		// Next, calculate the horizontal factor based on the string length long enough to fit.
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < characters; ++i)
			sb.append('8');

		// Update text size. It should be optimal now.
		while (txtSize > .5f && textPaint.measureText(sb.toString()) > width - 10)
			textPaint.setTextSize(txtSize -= .5f);
	}

	public final void computeValueRange() {
		// Starts inverted so the first value sets both bounds; an empty model leaves them at
		// MAX_VALUE and -MAX_VALUE.
		minValue = Float.MAX_VALUE;
		maxValue = -Float.MAX_VALUE;
		for (int i = 0; i < model.getCellCount(); ++i) {
			for (int j = 0; j < model.getRowCount(); ++j) {
				if (model.getValue(i, j) < minValue)
					minValue = model.getValue(i, j);
				if (model.getValue(i, j) > maxValue)
					maxValue = model.getValue(i, j);
			}
		}
	}

	/**
	 * Maps a pixel to a screen column, label column 0 included, clamped to 0..getCellCount(); x =
	 * 250 with cellWidth 100 gives 2.
	 */
	int columnAt(float x) {
		x = Math.max(x, 0);
		return Math.min(model.getCellCount(), (int) x / cellWidth);
	}

	/**
	 * Same for rows, where getRowCount() is the label row.
	 */
	int rowAt(float y) {
		y = Math.max(y, 0);
		return Math.min(model.getRowCount(), (int) y / cellHeight);
	}

	/**
	 * Consumes but ignores touches while grayscale or while the selection is hidden; otherwise
	 * drag moves select a range and other events go to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Disallow touches in grayscale mode.
		if (grayscale) {
			return true;
		}

		if (!selectionVisible) {
			return true;
		}

		boolean result;
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			final int col1 = columnAt(touchStartX);
			final int row1 = rowAt(touchStartY);
			// A drag that starts in the label column pins the far column to 0, and one that starts
			// in the label row pins the far row to that row, so it stays on that label line; the
			// corners are then sorted so selectRange gets left ≤ right and top ≤ bottom.
			final int col2 = col1 > 0 ? columnAt(e.getX()) : 0;
			final int row2 = row1 < model.getRowCount() ? rowAt(e.getY()) : model.getRowCount();
			final int leftCol = col1 > col2 ? col2 : col1;
			final int rightCol = col1 > col2 ? col1 : col2;
			final int topRow = row1 < row2 ? row1 : row2;
			final int bottomRow = row1 > row2 ? row1 : row2;

			// Flags that the drag now covers more than one cell.
			if (leftCol != rightCol || topRow != bottomRow) {
				selectionChanged = true;
			}

			model.selectRange(leftCol, topRow, rightCol, bottomRow);
			invalidate();
			result = true;
		} else {
			// Non-move events, including the initial down, go to the gesture detector.
			result = gestureDetector.onTouchEvent(e);
		}
		return result;
	}

	/**
	 * Also gates touch selection; hiding it makes onTouchEvent ignore input.
	 */
	public final void setSelectionVisible(boolean visible) {
		selectionVisible = visible;
		invalidate();
	}
}
