/*
 * Keeps the parent's path and drawing but rebuilds the path on each resize as a downward triangle
 * from the top corners to the bottom centre.
 */
package com.elleren.shape;

/**
 * Pointer joining an expanded category row to its first child: a triangle hanging from the top
 * edge of its bounds with its tip at the bottom centre.
 */
public class ParentTriangleShape extends TriangleShape {

    @Override
    protected void onResize(float width, float height) {
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2, height);
        path.close();
    }
}
