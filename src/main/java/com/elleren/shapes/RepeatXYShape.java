/*
 * Divides its bounds evenly into the given rows and columns and draws one inset rectangle per cell
 * with the caller's paint.
 */
package com.elleren.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Preview of a repeat option: a grid of rows by columns cells, each drawn as a filled square with
 * a gap around it.
 */
public final class RepeatXYShape extends Shape
{
	private final int rows;
	private final int columns;

	public RepeatXYShape(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
	}

	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		final float cellWidth = getWidth() / columns;
		final float cellHeight = getHeight() / rows;
		// E.g. 100 by 60 with 2 rows and 4 columns: cells are 25 by 30, the gap is 25 / 8 = 3.125,
		// so the first cell spans 3.125 to 21.875 across.
		final float gap = Math.min(cellWidth, cellHeight) / 8;
		for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < columns; column++)
			{
				canvas.drawRect(column * cellWidth + gap, row * cellHeight + gap,
						(column + 1) * cellWidth - gap, (row + 1) * cellHeight - gap, paint);
			}
		}
	}
}
