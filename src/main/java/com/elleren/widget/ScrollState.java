package com.elleren.widget;

/**
 * One 10-pixel column of the graph's back buffer: the sample row drawn there (direction) and its
 * x. Starts with direction 0 and x 0.
 */
final class ScrollState {
    int direction;
    float x;
    final GraphSurfaceView owner;
    ScrollState(GraphSurfaceView _owner) {
        owner = _owner;
        direction = 0;
        x = 0;
    }
}
