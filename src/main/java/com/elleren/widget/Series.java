package com.elleren.widget;

import android.graphics.Path;

final class Series {
    /**
     * Flags containing "f" make the series filled. Flags must not be null.
     */
    public Series(GraphSurfaceView _owner, int _index, String _name, int _column, int _group, String _flags) {
        this.owner = _owner;
        this.lastMin = 0;
        this.lastMax = 0;
        this.index = _index;
        this.column = _column;
        this.group = _group;
        path = new Path();
        this.name = _name;
        this.flags = _flags;
        filled = flags.contains("f");
    }
    /**
     * Copies the reader's low and high values for this index and returns true if either changed.
     * Both start at 0, so a nonzero range reports true on the first call.
     */
    public final boolean refresh(){
        boolean dirty = false;
        if (this.lastMin != owner.reader.getLowValue(index)) {
            this.lastMin = owner.reader.getLowValue(index);
            dirty = true;
        }
        if (this.lastMax != owner.reader.getHighValue(index)) {
            this.lastMax = owner.reader.getHighValue(index);
            dirty = true;
        }
        return dirty;
    }

    float lastMin;
    float lastMax;
    final int index;
    final int column;
    float lineWidth;
    final int group;
    final String name;
    final String flags;
    final Path path;
    final boolean filled;
    final GraphSurfaceView owner;
}
