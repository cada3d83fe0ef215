package com.elleren.widget;

import java.util.ArrayList;

/**
 * Series sharing one group, with the selected index, baseline and pinned state. The series list
 * starts empty.
 */
final class SeriesGroup {
    ArrayList<Series> seriesList;
    int selectedIndex;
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
