/*
 * One plotted series of GraphSurfaceView: its column in the owner's reader, display settings, and
 * the low and high values last read. GraphRenderThread calls refresh, which re-reads both bounds
 * from the reader and returns true if either changed; the thread then sets frozen so that the
 * owner resets to its scroll position.
 */
package com.elleren.widget;

import android.graphics.Path;

final class Series {
    /**
     * Flags are the log's value format, which the cursor labels use; flags containing "f" make the
     * series filled. Flags must not be null.
     */
    public Series(GraphSurfaceView _owner, int _index, String _name, int _colour, int _division, String _flags) {
        this.owner = _owner;
        // The range starts at 0, so the first refresh reports a change unless the reader returns 0
        // for both bounds.
        this.minValue = 0;
        this.maxValue = 0;
        this.valueIndex = _index;
        this.colour = _colour;
        this.division = _division;
        path = new Path();
        this.name = _name;
        this.label = _name;
        this.flags = _flags;
        filled = flags.contains("f");
    }
    public final boolean refresh(){
        boolean dirty = false;
        // Exact float comparison, so any difference in a bound marks the series as changed.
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
