/*
 * Mutable x, y point tied to a GraphSurfaceView.
 */
package com.elleren.widget;

final class PlotPoint {
    public PlotPoint( GraphSurfaceView _owner, float _x, float _y) {
        owner = _owner;
        x = _x; y=_y;
    }
    final GraphSurfaceView owner; public float x; public float y;
}
