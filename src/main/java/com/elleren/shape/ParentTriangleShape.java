package com.elleren.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * Pointer joining an expanded category row to its first child: a triangle hanging from the top
 * edge of its bounds with its tip at the bottom centre.
 */
public class ParentTriangleShape extends Shape {

    private final Path path = new Path();

    @Override
    protected void onResize(float width, float height) {
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2, height);
        path.close();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }
}
