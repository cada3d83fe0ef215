/*
 * Rebuilds one reusable path whenever the shape is resized and draws it with the given paint;
 * subclasses change the outline by overriding onResize alone.
 */
package com.elleren.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * Selector arrow: a triangle filling its bounds and pointing left, with its tip at the middle of
 * the left edge, so it points from the content at the selected menu row.
 */
public class TriangleShape extends Shape {

    protected final Path path = new Path();

    @Override
    protected void onResize(float width, float height) {
        // Reset first so the old outline is discarded: 20 by 10 gives the points (0, 5), (20, 0),
        // (20, 10).
        path.reset();
        path.moveTo(0, height / 2);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }
}
