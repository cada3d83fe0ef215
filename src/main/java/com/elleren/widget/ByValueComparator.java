package com.elleren.widget;

import java.util.Comparator;

final class ByValueComparator implements Comparator<Object> {
    final GraphSurfaceView owner;

    ByValueComparator(GraphSurfaceView owner) {
        this.owner = owner;
    }

    @Override
	public final int compare(Object a, Object b) {
        SeriesSample s1 = (SeriesSample) a;
        SeriesSample s2 = (SeriesSample) b;
        // The difference is truncated to int, so 2.9 and 2.1 give 0 and compare equal.
        return (int) (s1.value - s2.value);
    }
}
