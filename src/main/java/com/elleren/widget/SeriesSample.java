/*
 * Pairs a value with the series it came from, so that ByValueComparator can order samples.
 */
package com.elleren.widget;

final class SeriesSample {

    Series series;
    final GraphSurfaceView owner;
    float value;
    SeriesSample(GraphSurfaceView _owner, Series _group, float _value) {
        owner=_owner;
        series = _group;
        value = _value;
    }
}
