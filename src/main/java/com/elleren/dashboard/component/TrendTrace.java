package com.elleren.dashboard.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.Variable;
import com.elleren.gauge.Gauge;

/**
 * An instance of this class represents a trend line, plotting a variable's value over time.
 * The trend line is scrolled left as new data is added.
 */
public final class TrendTrace {

	private float scrollOffset;

	private final Bitmap buffer;

	private final Canvas bufferCanvas;

	private final Paint linePaint, fillPaint, clearPaint;

	private final Path path;

	private final float pixelsPerUnit;

	private final int width, height, bitmapWidth;

	private transient Variable variable;

	private long lastSampleTime;

	private final float minimumStep = 10;

	/**
	 * Maintains the link to the X position of the cursor, which may not be at either the end of the buffer of the trend
	 */
	private float headX;

	private Gauge gauge;

	private float lastY;

	/**
	 * Creates an instance of the trend trace. The viewWidth indicates the initial width of the containing view.
	 */
	public TrendTrace(int viewWidth, int viewHeight, Gauge gauge, int defaultColour) {
		this.gauge = gauge;

		width = viewWidth;
		height = viewHeight;

		variable = OutputVariableRegistry.INSTANCE.getOutputVariable(this.gauge.getUnits());

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		path = new Path();

		// The 21 spare columns beyond the view width leave room for the 7 px lead that is cleared
		// ahead of each new segment.
		bitmapWidth = width + 3 * 7;
		buffer = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);

		lastSampleTime = System.currentTimeMillis();
		// Keeps the stroke inside the bitmap. For example, height 102, stroke 1 and a 0..100 gauge
		// give 1 px per unit.
		pixelsPerUnit = (height - 2 * linePaint.getStrokeWidth()) / (this.gauge.getMaximum().floatValue() - this.gauge.getMinimum().floatValue());

		setColor(defaultColour);
	}

	public final void setColor(int colour) {
		linePaint.setColor(colour);

		// The fill keeps the line's RGB at alpha 0x70 at the top and fades to fully transparent at
		// the bottom.
		int fillColour = (colour & 0x00FFFFFF) | 0x70000000;
		LinearGradient gradient = new LinearGradient(0, 0, 0, height,
				fillColour, fillColour & 0x00FFFFFF, Shader.TileMode.CLAMP);

		fillPaint.setShader(gradient);
	}

	protected final void draw(Canvas canvas) {
		if(variable != null) {
			float y = (variable.getValue() - gauge.getMinimum().floatValue()) * pixelsPerUnit;
			y = height - linePaint.getStrokeWidth() - y;

			long timeNow = System.currentTimeMillis();

			// One pixel per 10 ms, e.g. 85 ms since the last flush gives a step of 8.5 px.
			float step = ((float) (timeNow - lastSampleTime)) / minimumStep;

			if(((float) (timeNow - lastSampleTime)) / minimumStep > 7f) {
				// This is an optimisation - rather than updating the buffer every time loop, aggregate by updating
				// only after more than 70 ms...
				path.lineTo(step, y);

				// The buffer is circular. Path coordinates are relative to scrollOffset, and
				// anything reaching past the right edge is drawn again one bitmap width to the
				// left, so it appears at the start.
				bufferCanvas.save();
				bufferCanvas.translate(scrollOffset, 0);
				// Clears old data just ahead of the new segment before drawing it.
				bufferCanvas.drawRect(7, 0, step + 7, height, clearPaint);
				if(scrollOffset + step + 7 >= buffer.getWidth()) {
					bufferCanvas.drawRect(-buffer.getWidth() + 7, 0,
							-buffer.getWidth() + step + 7, height, clearPaint);
				}

				bufferCanvas.drawPath(path, linePaint);

				if(scrollOffset + step >= buffer.getWidth()) {
					bufferCanvas.translate(-buffer.getWidth(), 0);
					bufferCanvas.drawPath(path, linePaint);
					bufferCanvas.translate(buffer.getWidth(), 0);
				}

				// Closes the segment down to the bottom edge, forming the filled area under the
				// line.
				path.rLineTo(0, height - y);
				path.rLineTo(-step, 0);
				path.close();

				bufferCanvas.drawPath(path, fillPaint);

				if(scrollOffset + step >= buffer.getWidth()) {
					bufferCanvas.translate(-buffer.getWidth(), 0);
					bufferCanvas.drawPath(path, fillPaint);
					scrollOffset -= buffer.getWidth();
				}

				scrollOffset += step;
				bufferCanvas.restore();

				// The next segment starts at x = 0 at the current value, continuing the line.
				path.rewind();
				path.moveTo(0, y);

				lastSampleTime = timeNow;
				headX = scrollOffset;
			}
			else {
				// Only bother adding the line if the value has changed...
				if(y != lastY) {
					path.lineTo(step, y);
				}
				headX = scrollOffset + step;
			}

			lastY = y;
		}

		canvas.save();
		canvas.clipRect(1, -10, width - 7, height + 10);

		// Copies the last min(headX, width) columns before the head to the right of the view. If
		// the head is nearer the start than the view width, the rest comes from the end of the
		// bitmap. dx shifts by the fractional part for sub-pixel scrolling.
		float x = Math.min(headX, width);
		float dx = headX - (int) headX;
		canvas.drawBitmap(buffer, new Rect((int) (headX - x), 0, (int) headX, height),
				new RectF((int) (width - x) - dx, 0, width - dx, height), null);

		if(width - (int) headX > 0) {
			canvas.drawBitmap(buffer, new Rect(buffer.getWidth() - (width - (int) headX),
					0, buffer.getWidth(), height), new RectF(- dx, 0, width - (int) headX - dx, height), null);
		}

		canvas.restore();
	}

	public final float getValue() {
		// Returns 0 when the gauge's variable was not found.
		return variable != null ? variable.getValue() : 0F;
	}
}
