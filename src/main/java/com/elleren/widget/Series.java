package com.elleren.widget;

import android.graphics.Path;

final class Series {
    /**
     * The value format used for the cursor labels. Flags containing "f" make the series filled.
     */
    static final String VALUE_FORMAT = "%.2f";

    public Series(GraphSurfaceView _owner, int _index, String _name, int _colour, int _division, String _label) {
        this.owner = _owner;
        this.minValue = 0;
        this.maxValue = 0;
        this.valueIndex = _index;
        this.colour = _colour;
        this.division = _division;
        path = new Path();
        this.name = _name;
        this.label = _label;
        this.flags = VALUE_FORMAT;
        filled = flags.contains("f");
    }
    /**
     * Copies the reader's low and high values for this index and returns true if either changed.
     * Both start at 0, so a nonzero range reports true on the first call.
     */
    public final boolean refresh(){
        boolean dirty = false;
        if (this.minValue != owner.reader.getLowValue(valueIndex)) {
            this.minValue = owner.reader.getLowValue(valueIndex);
            dirty = true;
        }
        if (this.maxValue != owner.reader.getHighValue(valueIndex)) {
            this.maxValue = owner.reader.getHighValue(valueIndex);
            dirty = true;
        }
        return dirty;
    }

    float minValue;
    float maxValue;
    final int valueIndex;
    final int colour;
    float lineWidth;
    final int division;
    final String name;
    final String label;
    final String flags;
    final Path path;
    final boolean filled;
    final GraphSurfaceView owner;
}
