package com.elleren.widget;

import java.util.ArrayList;

/**
 * Cursor labels drawn together by one arrow, with how many fit (capacity), baseline and pinned
 * state. The series list starts empty.
 */
final class SeriesGroup {
    ArrayList<Series> seriesList;
    int capacity;
    float baseline;
    boolean pinned;
    final GraphSurfaceView owner;
    private SeriesGroup(GraphSurfaceView _owner) {
        owner=_owner;
        seriesList = new ArrayList<Series>();
    }

    SeriesGroup(GraphSurfaceView _owner, byte ignored) {
        this(_owner);
    }
}
