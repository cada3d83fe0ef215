/*
 * Draws a line graph of tabular data from a bound TableData controller and lets the user drag a
 * crosshair cursor to edit one point. bindController must run before layout or drawing, because
 * onSizeChanged, onDraw and setGrayscale all read the controller or the per-series paints it
 * creates. Each active row of the controller becomes a coloured series of segments and spots, and
 * the selected point of series getSize() carries a halo and the cursor. Touch drags move the
 * cursor, push its graph-relative position back through setCell, then resnap the cursor with
 * syncCursor to whatever the controller stored.
 */
package com.elleren.tuningui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dtadroid.R;

import java.util.ArrayList;

/**
 * Curve (graph) editor view.
 */
public class CurveEditorView extends View {

	// Display options.
	private boolean cursorEnabled;
	/**
	 * When set, a zero-saturation filter is applied to the paints and all touch input is refused.
	 */
	private boolean grayscale;

	// Data controller.
	private TableData controller;
		
	// Layout.
	private int viewHeight; // View layout sizes in pixels.
	/**
	 * Refreshed both in onSizeChanged and at the start of each onDraw.
	 */
	private int viewWidth;

	/**
	 * Area inside the paddings where the grid is drawn; a 400px-wide view with a 20px inset gives
	 * 400 - 40 - 20 = 340.
	 */
	private int graphWidth; // Graph layout sizes in pixels.
	private int graphHeight;

	/**
	 * Set once from graphInset in each constructor; the left side is doubled to leave room for the
	 * right-aligned column labels drawn left of the grid.
	 */
	private int leftPadding;
	private int rightPadding;
	private int topPadding;
	private int bottomPadding;

	private final int spotRadius;
	private final int selectedHaloRadius;
	/**
	 * Point index shared by the cursor, the highlighted spot and the calls to setCell and
	 * selectRow.
	 */
	private int selectedIndex;

	/**
	 * Both are relative to the graph origin at (leftPadding, topPadding), not to the view, so
	 * drawing and hit tests add the paddings back.
	 */
	private float cursorX; // Cursor position.
	private float cursorY;
	/**
	 * Used as a half-width: a touch within this distance on either side of a cursor line grabs it.
	 */
	private float touchAreaExpand; // Grow the touch area of cursor handle by this much all around. 

	// Paints.
	private Paint linePaint; // Background
	private Paint spotPaint;
	private Paint selectedSpotPaint;
	private Paint cursorHandlePaint;
	private Paint cursorLinePaint;
	private Paint disabledOverlayPaint;
	private Paint yAxisLabelPaint;
	private Paint xAxisLabelPaint;
	
	/**
	 * Closed handle outline with its tip at the origin; built once in initPaints.
	 */
	private Path curvePath;

	/**
	 * Indexed by series number j, one entry per controller active row at bind time; titlePaints
	 * holds a single white centred paint.
	 */
	private ArrayList<Paint> plotLinePaints;
	private ArrayList<Paint> titlePaints;
	private ArrayList<Paint> labelPaints;
	
	// Touch state.
	private boolean horizontalTouched = false;
	/**
	 * Set on ACTION_DOWN by the hit test: horizontalTouched means the vertical cursor line was
	 * grabbed so drags change cursorX, verticalTouched means drags change cursorY; both may be
	 * true at once.
	 */
	private boolean verticalTouched = false;

	public CurveEditorView(Context context) {
		super(context);
		// With an inset of 20px this gives paddings of 40 left, 20 right, 24 top and 30 bottom;
		// all three constructors repeat the same setup.
		graphInset = (int) getResources().getDimension(R.dimen.curveeditor_graph_inset);
		leftPadding = 2 * graphInset;
		rightPadding = graphInset;
		topPadding = (int) (graphInset * 1.2f);
		bottomPadding = (int) (1.5f * graphInset);
		spotRadius = (int) getResources().getDimension(R.dimen.curveeditor_spot_radius);
		selectedHaloRadius = (int) getResources().getDimension(R.dimen.curveeditor_spot_selected_halo_radius);
		grayscale = false;
		initPaints();
	}

	public CurveEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		graphInset = (int) getResources().getDimension(R.dimen.curveeditor_graph_inset);
		leftPadding = 2 * graphInset;
		rightPadding = graphInset;
		topPadding = (int) (graphInset * 1.2f);
		bottomPadding = (int) (1.5f * graphInset);
		spotRadius = (int) getResources().getDimension(R.dimen.curveeditor_spot_radius);
		selectedHaloRadius = (int) getResources().getDimension(R.dimen.curveeditor_spot_selected_halo_radius);
		grayscale = false;
		initPaints();
	}

	public CurveEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		graphInset = (int) getResources().getDimension(R.dimen.curveeditor_graph_inset);
		leftPadding = 2 * graphInset;
		rightPadding = graphInset;
		topPadding = (int) (graphInset * 1.2f);
		bottomPadding = (int) (1.5f * graphInset);
		spotRadius = (int) getResources().getDimension(R.dimen.curveeditor_spot_radius);
		selectedHaloRadius = (int) getResources().getDimension(R.dimen.curveeditor_spot_selected_halo_radius);
		grayscale = false;
		initPaints();
	}

	/**
	 * Builds every fixed paint, the touch expansion and the handle path from resources; per-series
	 * paints are left to bindController.
	 */
	private void initPaints() {
		linePaint = new Paint();
		linePaint.setStyle(Style.STROKE);
		linePaint.setColor(getResources().getColor(R.color.curveeditor_line));
		linePaint.setStrokeWidth(.5f);
		linePaint.setAntiAlias(true);

		spotPaint = new Paint();
		spotPaint.setStyle(Style.FILL);
		spotPaint.setColor(getResources().getColor(R.color.curveeditor_spot));
		spotPaint.setStrokeWidth(.5f);
		spotPaint.setAntiAlias(true);

		selectedSpotPaint = new Paint();
		selectedSpotPaint.setColor(getResources().getColor(R.color.curveeditor_spot_selected));
		selectedSpotPaint.setStrokeWidth(getResources().getDimension(R.dimen.curveeditor_spot_selected_halo_stroke));
		selectedSpotPaint.setAntiAlias(true);

		cursorHandlePaint = new Paint();
		cursorHandlePaint.setStyle(Style.FILL);
		cursorHandlePaint.setColor(getResources().getColor(R.color.curveeditor_cursor_handle));
		cursorHandlePaint.setStrokeWidth(.5f);
		cursorHandlePaint.setAntiAlias(true);

		disabledOverlayPaint = new Paint();
		disabledOverlayPaint.setStyle(Style.FILL);
		disabledOverlayPaint.setColor(getResources().getColor(R.color.curveeditor_disabled_overlay_background));
		disabledOverlayPaint.setAntiAlias(true);

		yAxisLabelPaint = new Paint();
		yAxisLabelPaint.setStyle(Style.FILL);
		yAxisLabelPaint.setColor(Color.WHITE);
		yAxisLabelPaint.setTextSize(getResources().getDimension(R.dimen.curveeditor_axis_label_text_size));
		yAxisLabelPaint.setAntiAlias(true);
		yAxisLabelPaint.setTextAlign(Align.RIGHT);


		xAxisLabelPaint = new Paint();
		xAxisLabelPaint.setStyle(Style.FILL);
		xAxisLabelPaint.setColor(Color.WHITE);
		xAxisLabelPaint.setTextSize(getResources().getDimension(R.dimen.curveeditor_axis_label_text_size));
		xAxisLabelPaint.setAntiAlias(true);
		xAxisLabelPaint.setTextAlign(Align.CENTER);

		
		cursorLinePaint = new Paint();
		cursorLinePaint.setColor(getResources().getColor(R.color.curveeditor_cursorline));
		cursorLinePaint.setStyle(Style.STROKE);
		cursorLinePaint.setStrokeWidth(1f);
		final DashPathEffect pathEffect = new DashPathEffect(
				new float[] { 
						getResources().getDimension(R.dimen.cursor_line_dash_interval), 
						getResources().getDimension(R.dimen.cursor_line_dash_interval), 
				}, 0);
		cursorLinePaint.setPathEffect(pathEffect);
		
		touchAreaExpand = getResources().getDimension(R.dimen.curveeditor_cursor_touch_area_expand);

		// Forces software rendering of this view's layer on API 11 and later.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Path outlining the cursor handle.
		final int len = (int) getResources().getDimension(R.dimen.curveeditor_cursor_handle_length);
		final int wid = (int) getResources().getDimension(R.dimen.curveeditor_cursor_handle_width);
		
		// With len 20 and wid 10 the outline runs (0,0), (-10,5), (-10,10), (10,10), (10,5) and
		// back, an upward tip over a rectangular base; odd sizes lose a pixel to integer halving.
		curvePath = new Path();
		curvePath.moveTo(0, 0);
		curvePath.rLineTo(-len / 2, wid / 2);
		curvePath.rLineTo(0, wid / 2);
		curvePath.rLineTo(len, 0);
		curvePath.rLineTo(0, -wid / 2);
		curvePath.close();
	}

	/**
	 * Zero saturation turns every filtered paint gray, and a null filter restores the original
	 * colours. The per-series lists are only created in bindController, so this must not run
	 * before binding.
	 */
	public final void setGrayscale(boolean enabled) {
		grayscale = enabled;
		ColorMatrixColorFilter filter = null;
		if (grayscale) {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			filter = new ColorMatrixColorFilter(colorMatrix);
		}
		linePaint.setColorFilter(filter);
		selectedSpotPaint.setColorFilter(filter);
		spotPaint.setColorFilter(filter);
		for (Paint paint : plotLinePaints) {
			paint.setColorFilter(filter);
		}

		for (Paint paint : labelPaints) {
			paint.setColorFilter(filter);
		}

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;

		cursorY = viewHeight - 100f;
		cursorX = 100f;

		// The graph area is what remains after the fixed paddings; the cursor is then placed from
		// the controller, so a controller must already be bound when layout first happens.
		graphWidth = viewWidth - leftPadding - rightPadding;
		graphHeight = viewHeight - topPadding - bottomPadding;
		syncCursor();
	}

	public final float getGraphWidth() {
		return graphWidth;
	}

	public final float getGraphHeight() {
		return graphHeight;
	}

	/**
	 * Base inset in pixels from which all four paddings are derived.
	 */
	private int graphInset;

	/**
	 * Moving the selection snaps the cursor onto the newly selected point and redraws.
	 */
	public final void setSelectedIndex(int index) {
		selectedIndex = index;
		syncCursor();
		invalidate();
	}

	public final void bindController(TableData controller) {
		this.controller = controller;

		plotLinePaints = new ArrayList<Paint>();
		labelPaints = new ArrayList<Paint>();
		titlePaints = new ArrayList<Paint>();

		// One stroke paint and one legend paint per active row; the colour repeats every four
		// series.
		for (int i = 0; i < this.controller.getActiveRow(); i++) {
			final Paint plotLinePaint = new Paint();
			plotLinePaint.setStyle(Style.STROKE);
			plotLinePaint.setColor(colorForIndex(i));
			plotLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.curveeditor_plot_line_width));
			plotLinePaint.setAntiAlias(true);
			plotLinePaints.add(plotLinePaint);

			final Paint labelPaint = new Paint();
			labelPaint.setStyle(Style.FILL);
			labelPaint.setColor(colorForIndex(i));
			labelPaint.setTextSize(getResources().getDimension(R.dimen.curveeditor_axis_label_text_size));
			labelPaint.setAntiAlias(true);
			labelPaint.setTextAlign(Align.LEFT);
			labelPaints.add(labelPaint);
		}
		
		
		final Paint titlePaint = new Paint();
		titlePaint.setStyle(Style.FILL);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextSize(getResources().getDimension(R.dimen.curveeditor_axis_label_text_size));
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaints.add(titlePaint);
		
		// Reapplies the current grayscale filter so the freshly created paints match it.
		setGrayscale(grayscale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Every label and value comes from the controller, so an unbound view fails at once
		// instead of drawing.
		if (controller == null) {
			throw new AndroidRuntimeException("Attempting to draw before controller bound via bindController()");
		}
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Row labels sit one and a half text heights below the grid bottom.
		final float textHeight = yAxisLabelPaint.getTextSize() * 1.5f;

		// Draw background grid.
		
		// draw for x axis (integer grid step)
		final int xSteps = controller.getRowCount() - 1;
		// A single row draws one line. The step is truncated, so with graphWidth 301 and 4 rows,
		// lines fall every 100px. One line and row label is drawn per row.
		for (int x = leftPadding, i = 0; i <= xSteps; x += graphWidth / Math.max(xSteps, 1), i++) {
			canvas.drawLine(x, topPadding, x, viewHeight - bottomPadding, linePaint);
			canvas.drawText(controller.getRowLabel(i), x, viewHeight - bottomPadding + textHeight, xAxisLabelPaint);
		}

		// draw for y axis (integer grid step)
		final int ySteps = controller.getColumnCount() - 1;
		// Same stepping as the x axis, one line and column label per column.
		for (int y = topPadding, i = 0; i <= ySteps; y += graphHeight / Math.max(ySteps, 1), i++) {
			canvas.drawLine(leftPadding, y, viewWidth - rightPadding, y, linePaint);
			canvas.drawText(controller.getColumnLabel(i), leftPadding - yAxisLabelPaint.getTextSize(), y + xAxisLabelPaint.getTextSize() * .5f, yAxisLabelPaint);
		}
		
		

		// Draw plot lines.
		for (int j = 0; j < controller.getActiveRow(); j++){
			// Each series is a polyline: segment i joins point i-1 to point i, with x from
			// getScale and y from getCell, both offset by the paddings, so those values are
			// graph-relative pixels.
			for (int i = 1; i < controller.getColumnSize(j); i++) {
				canvas.drawLine(leftPadding + controller.getScale(i - 1), topPadding + controller.getCell(j, i - 1),
						leftPadding + controller.getScale(i), topPadding + controller.getCell(j, i),
						plotLinePaints.get(j));
			}

			// Draw plot spots.
			for (int i = 0; i < controller.getColumnSize(j); i++) {
				// Only the point at selectedIndex of series getSize() is highlighted: a filled
				// spot plus a stroked halo of selectedHaloRadius. The style is set before each
				// use, so leaving it on STROKE does not affect the next highlighted spot.
				if (i == selectedIndex && controller.getSize() == j) {
					selectedSpotPaint.setStyle(Style.FILL);
					canvas.drawCircle(leftPadding + controller.getScale(i), topPadding + controller.getCell(j, i), spotRadius, selectedSpotPaint);
					selectedSpotPaint.setStyle(Style.STROKE);
					canvas.drawCircle(leftPadding + controller.getScale(i), topPadding + controller.getCell(j, i), selectedHaloRadius, selectedSpotPaint);
				} else {
					canvas.drawCircle(leftPadding + controller.getScale(i), topPadding + controller.getCell(j, i), spotRadius, spotPaint);
				}
			}
			
			// Legend swatch for series j, three text sizes wide, spanning y from (0.2 + j) to (j +
			// 1) text sizes; with text size 20, series 1 gets y 24 to 40 and its title starts at
			// leftPadding + 80 on baseline 40.
			canvas.drawRect(leftPadding, (0.2f+j) * titlePaints.get(0).getTextSize() , 
					leftPadding + 3 * titlePaints.get(0).getTextSize(), (j+1) * titlePaints.get(0).getTextSize(), labelPaints.get(j));
			
			canvas.drawText(controller.getTitle(j), leftPadding + 4 * titlePaints.get(0).getTextSize(), (j+1) * titlePaints.get(0).getTextSize(), 
					labelPaints.get(j));
		}
		
		// The controller name is centred horizontally with its baseline on the bottom edge of the
		// view.
		canvas.drawText(controller.getName(), viewWidth / 2, viewHeight, titlePaints.get(0));

		// Draw cursor.
		if (cursorEnabled) {
			// Dashed crosshair across the whole graph through the cursor position.
			canvas.drawLine(leftPadding, topPadding + cursorY,
					viewWidth - rightPadding, topPadding + cursorY, cursorLinePaint);
			canvas.drawLine(leftPadding + cursorX, topPadding,
					leftPadding + cursorX, viewHeight - bottomPadding, cursorLinePaint);
		}
	}

	/**
	 * Places the cursor on the selected point of series getSize(), the same series whose spot is
	 * highlighted; the controller must be bound.
	 */
	private void syncCursor() {
		cursorX = controller.getScale(selectedIndex);
		cursorY = controller.getCell(controller.getSize(), selectedIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disallow all input when disabled.
		if (grayscale || !cursorEnabled) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Check if it's a touch of cursor.
			horizontalTouched = false;
			verticalTouched = false;
			
			float x = event.getX();
			float y = event.getY();
			
			// A touch within touchAreaExpand of the vertical cursor line grabs it for horizontal
			// drags; requestDisallowInterceptTouchEvent keeps the parent from taking over the rest
			// of the gesture.
			if (x > leftPadding + cursorX - touchAreaExpand && x < leftPadding + cursorX + touchAreaExpand) {
				Log.d("CurveEditorView", "horizontal cursor touched");
				horizontalTouched = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			// Likewise a touch near the horizontal line grabs it for vertical drags; a touch near
			// the crossing sets both flags.
			if (y > topPadding + cursorY - touchAreaExpand && y < topPadding + cursorY + touchAreaExpand) {
				Log.d("CurveEditorView", "horizontal cursor touched");
				verticalTouched = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Once a drag ends, the selected point is passed to selectRow.
			if (horizontalTouched || verticalTouched) {
				controller.selectRow(selectedIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (horizontalTouched) {
				// Converted to graph-relative coordinates and clamped to 0..viewWidth; a touch at
				// x = 10 with leftPadding 40 gives -30, clamped to 0. The upper limit is the view
				// size, not the graph size.
				cursorX = event.getX() - leftPadding;
				if (cursorX > viewWidth) {
					cursorX = viewWidth;
				}
				if (cursorX < 0) {
					cursorX = 0;
				}
			}
			
			if(verticalTouched) {
				cursorY = event.getY() - topPadding;
				if (cursorY > viewHeight) {
					cursorY = viewHeight;
				}
				if (cursorY < 0) {
					cursorY = 0;
				}
			}
			
			if (horizontalTouched || verticalTouched) {
				// The controller stores the new position, then syncCursor reads back what was
				// stored, so the cursor follows the controller's value rather than the raw touch.
				controller.setCell(selectedIndex, cursorX, cursorY);
				syncCursor();
				invalidate();
			}
			break;
			default:
				//nothing to do
		}
		// Consuming every event while enabled keeps the MOVE and UP events of a gesture coming to
		// this view.
		return true;
		
		
	}

	/**
	 * @param enabled Enable to show cursor & allow edit.
	 */
	public final void setCursorEnabled(boolean enabled) {
		// Also gates touch editing, since onTouchEvent rejects input while the cursor is off.
		cursorEnabled = enabled;
		invalidate();
	}

	/**
	 * Cycles four opaque colours by series index; a negative index gives a negative remainder and
	 * falls through to 0, fully transparent.
	 */
	private static int colorForIndex(int i) {
		switch (i % 4) {
		case 0:
			return 0xffaff5ff;
		case 1:
			return 0xffffb7f1;
		case 2:
			return 0xfff3ff88;
		case 3:
			return 0xffbaffab;
		default:
			return 0;
		}
	}
}
