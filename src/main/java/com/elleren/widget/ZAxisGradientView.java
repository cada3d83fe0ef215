/*
 * View that draws a colour scale legend: a 15 px strip of hue lines from red at the top toward
 * blue near the bottom, with labels at its left running from maxValue down toward minValue.
 * setRange stores the values and the unit without invalidating the view, so a new range appears on
 * the next draw.
 */
package com.elleren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elleren.util.ParseUtils;

/**
 * View which draws a gradient showing what colours represent what values.
 */
public class ZAxisGradientView extends View {

	private float minValue;
	private float maxValue;
	private String unit;
	private Paint linePaint;
	private Paint textPaint;

	public ZAxisGradientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaints();
	}

	public ZAxisGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	public ZAxisGradientView(Context context) {
		super(context);

		initPaints();
	}

	public final void setRange(float minValue, float maxValue, String unit) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unit = unit;
	}

	/**
	 * Allocate paint objects used to draw the view onscreen.
	 */
	private void initPaints() {
		linePaint = new Paint();
		linePaint.setStrokeWidth(2);

		textPaint = new Paint();
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(14.0f);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		float innerHue = 240f;
		float space = 2f;
		float textSize = textPaint.getTextSize() + space;

		// The strip leaves one text row free at the bottom, 16 px from text size 14 plus 2 of
		// spacing; a 200 px view gives 184 lines.
		int lines = getHeight() - (int) textSize;
		float[] hsv = new float[3];

		// Starting from pure red gives saturation 1 and value 1, so only the hue changes from row
		// to row.
		Color.RGBToHSV(255, 0, 0, hsv);

		canvas.drawColor(0xFF000000);

		for (int r = 0; r < lines; r++) {
			// The hue rises linearly from 0 at the top row to just under 240 at the last row.
			hsv[0] = ((float) r / (float) lines) * innerHue;

			int rgb = Color.HSVToColor(hsv);
			linePaint.setColor(rgb);

			canvas.drawLine(getWidth() - 15 - 5, r, getWidth() - 5, r, linePaint);
		}

		// Labels are one text row apart: 184 lines / 16 gives 11 labels, each step being (max -
		// min) / 11, so the lowest label lies above minValue.
		int elements = (int) ((float) lines / textSize);
		float interval = ((maxValue - minValue) / (float) elements);

		for (int r = 0; r < elements; r++) {
			float trueValue = maxValue - (r * interval);

			// Label r has its baseline at (r + 1) * 16 and its right edge 5 px left of the strip.
			canvas.drawText(ParseUtils.formatValue(unit, trueValue), getWidth() - 15 - 10, r * textSize + textSize, textPaint);
		}
	}
}
