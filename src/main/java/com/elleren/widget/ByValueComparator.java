/*
 * Orders SeriesSample objects by ascending value and reads nothing else from them, not even the
 * stored owner view.
 */
package com.elleren.widget;

import java.util.Comparator;

final class ByValueComparator implements Comparator<Object> {
    final GraphSurfaceView owner;

    ByValueComparator(GraphSurfaceView owner) {
        this.owner = owner;
    }

    @Override
	public final int compare(Object a, Object b) {
        // Both arguments must be SeriesSample instances, or the cast throws ClassCastException.
        SeriesSample s1 = (SeriesSample) a;
        SeriesSample s2 = (SeriesSample) b;
        // The values are compared directly, so 2.9 orders after 2.1.
        return Double.compare(s1.value, s2.value);
    }
}
