package com.elleren.widget;

/**
 * Starts with direction 0 and velocity 0.
 */
final class ScrollState {
    int direction;
    float velocity;
    final GraphSurfaceView owner;
    ScrollState(GraphSurfaceView _owner) {
        owner = _owner;
        direction = 0;
        velocity = 0;
    }
}
