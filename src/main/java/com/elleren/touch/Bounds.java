/*
 * A rectangle given by its four edges; the constructor takes them in left, top, right, bottom
 * order, and the fields are reachable only within this package.
 */
package com.elleren.touch;

public final class Bounds {

    float left;
    float right;
    float top;
    float bottom;

    public Bounds(float left, float top, float right, float bottom) {
        this.left=left;
        this.top=top;
        this.right=right;
        this.bottom=bottom;
    }
}
