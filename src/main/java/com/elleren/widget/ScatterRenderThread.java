package com.elleren.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.elleren.datalog.LogManager;

import java.util.Arrays;

/**
 * Draws a ScatterGraphSurfaceView while running: one point per log row at its X and Y series
 * values, coloured by its Z value on the ZAxisGradientView's scale (red at the top of the Z range,
 * blue at the bottom). It polls the view's flags, since nothing wakes it.
 */
final class ScatterRenderThread extends Thread {

	private static final int ROWS = 64;

	final ScatterGraphSurfaceView owner;
	private final SurfaceHolder holder;
	private volatile boolean running;
	private int[] loadedColumns;
	private ScatterSeries[] loadedSeries;
	// x, y and z of each row read, in log units
	private float[] points = new float[3 * ROWS];
	private int pointCount;

	ScatterRenderThread(ScatterGraphSurfaceView owner, SurfaceHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	final void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public final void run() {
		while (running) {
			int[] columns = owner.sortedColumns;
			ScatterSeries[] series = owner.series.toArray(new ScatterSeries[0]);
			if (columns != null && (owner.dirty || columns != loadedColumns) && series.length == 3
					&& series[2] != null) {
				owner.dirty = false;
				loadPoints(columns, series);
			}
			Canvas canvas = owner.redraw && loadedColumns != null ? holder.lockCanvas() : null;
			if (canvas != null) {
				owner.redraw = false;
				try {
					draw(canvas);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Reads the X, Y and Z values of every row of the log, a page of 64 rows at a time.
	 */
	private void loadPoints(int[] columns, ScatterSeries[] series) {
		LogManager log = owner.dataSource;
		pointCount = 0;
		int count;
		do {
			log.setPage(pointCount);
			count = log.readValues(columns, owner.samples, ROWS);
			if (points.length < 3 * (pointCount + count)) {
				points = Arrays.copyOf(points, 2 * points.length);
			}
			for (int row = 0; row < count; row++, pointCount++) {
				for (int axis = 0; axis < 3; axis++) {
					points[3 * pointCount + axis] = (float) owner.samples[series[axis].column][row];
				}
			}
		} while (count == ROWS);
		loadedColumns = columns;
		loadedSeries = series;
		owner.redraw = true;
	}

	private static float range(ScatterSeries series) {
		return series.y > series.x ? series.y - series.x : 1f;
	}

	private void draw(Canvas canvas) {
		int width = owner.viewWidth;
		int height = owner.viewHeight;
		ScatterSeries xSeries = loadedSeries[0];
		ScatterSeries ySeries = loadedSeries[1];
		ScatterSeries zSeries = loadedSeries[2];
		canvas.drawRect(0, 0, width, height, owner.backgroundPaint);

		// Pixels per log unit at scale 1, where the X and Y ranges fill the view.
		owner.zoomX = width / range(xSeries);
		owner.zoomY = height / range(ySeries);
		float[] hsv = { 0f, 1f, 1f };
		for (int i = 0; i < pointCount; i++) {
			float x = (points[3 * i] - xSeries.x) * owner.zoomX * owner.scale + owner.panX;
			float y = (height - (points[3 * i + 1] - ySeries.x) * owner.zoomY) * owner.scale + owner.panY;
			hsv[0] = Math.max(0f, Math.min(240f, (zSeries.y - points[3 * i + 2]) / range(zSeries) * 240f));
			owner.fillPaint.setColor(Color.HSVToColor(0x80, hsv));
			canvas.drawCircle(x, y, 3f, owner.fillPaint);
		}
		canvas.drawText(xSeries.name, width / 2f, height - 4f, owner.textPaint);
		canvas.drawText(ySeries.name, owner.textPaint.measureText(ySeries.name), owner.textPaint.getTextSize(),
				owner.textPaint);
	}
}
