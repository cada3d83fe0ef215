/*
 * Keeps the dashboard's snap interval and converts between the model's density-independent value
 * and pixels through the display density. Every interval change goes through setGridIntervalDip,
 * which also writes the value into the model so the model and the overlay stay in step. drawGrid,
 * snapToGrid and drawHandle all work in pixels on a canvas the caller supplies.
 */
package com.elleren.dashboard.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.persistence.DashboardModel;

/**
 * Maintains the snap grid and draws it together with the selection outline
 * and resize handle.
 */
public final class SnapGridOverlay {
    private DashboardModel dashboard;
    private float gridSpacingPx;
    private Paint gridPaint;
    private Paint highlightPaint;
    private Paint handlePaint;
    public static int smallStep = 5;
    public static int handleInset = 15;
    public static int   handleOffset = 30;      // Where handle is relative to corner in pixels

    public SnapGridOverlay(DashboardModel dashboard) {
         this.dashboard = dashboard;
         // Re-reads the saved interval so gridSpacingPx is set before any drawing or snapping.
         setGridIntervalDip(this.dashboard.getSnapGridIntervalDip());

        gridPaint = new Paint();
        gridPaint.setStyle(Style.STROKE);
        gridPaint.setColor(0x60FF4444);
        gridPaint.setStrokeWidth(1.5f);

        // Outline of the selection and handle circle
        highlightPaint = new Paint();
        highlightPaint.setStyle(Style.STROKE);
        highlightPaint.setColor(0xFFFF4444);
        highlightPaint.setStrokeWidth(6);
        highlightPaint.setAntiAlias(true);

        handlePaint = new Paint();
        handlePaint.setStyle(Style.FILL);
        handlePaint.setColor(0xFFAA66CC);       // Purple
        handlePaint.setAntiAlias(true);

    }

    public final void setGridIntervalDip(int gridIntervalDip) {
        DisplayMetrics metrics = ElleRenApplication.getAppContext().getResources().getDisplayMetrics();
        dashboard.setSnapGridIntervalDip(gridIntervalDip);
        // For example, 10 dip at density 2 gives 20 pixels, and getGridIntervalDip divides back to
        // 10.
        gridSpacingPx = gridIntervalDip * metrics.density;
    }

    public final float getGridIntervalDip() {
        DisplayMetrics metrics = ElleRenApplication.getAppContext().getResources().getDisplayMetrics();
        return gridSpacingPx / metrics.density;
    }

    /**
     * Lines run from 0 up to and including width and height. A positive interval is needed,
     * because each step adds gridSpacingPx.
     */
    public final void drawGrid(Canvas canvas, int width, int height) {
        // Draw vertical lines
        for(float x = 0; x <= width; x += gridSpacingPx) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        // Draw horizontal lines
        for( float y = 0; y <= height; y += gridSpacingPx) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
    }

    public final float snapToGrid(float pixel) {
        // Rounds to the nearest grid line: with spacing 20, 31 becomes 40 and 29 becomes 20.
        int value = Math.round(pixel / gridSpacingPx);
        return value * gridSpacingPx;
    }

    public final void drawHandle(Canvas canvas, float left, float top, float right, float bottom) {
        // Selection outline with a 14-pixel corner radius. The circle drawn next is centred 30
        // pixels right of and below the bottom-right corner, with radius 34.
        canvas.drawRoundRect(new RectF(left,top,right,bottom), 14, 14, highlightPaint);



        // Dimension handle
        canvas.drawCircle(30 + right, 30 + bottom, 34, highlightPaint);
        // save and restore keep the DIFFERENCE clip below from affecting later drawing on the
        // canvas.
        canvas.save();

        // Two overlapping squares with a small square cut out
        canvas.clipRect(right + 16, bottom + 16, right + 25, bottom + 25, Region.Op.DIFFERENCE);
        // The clip removes a 9-pixel square from both filled squares, leaving a hole where they
        // overlap.
        canvas.drawRoundRect(new RectF(right + 15,
                        bottom + 15,
                        45 + right,
                        45 + bottom),
                5, 5, handlePaint);
        canvas.drawRoundRect(new RectF(right + (10),
                        bottom + (10),
                        right + (25),
                        bottom + (25)),
                5, 5, handlePaint);
        canvas.restore();
    }
}
