package com.elleren.tuningui.curve;

/**
 * Row indices for a child row. The byte argument is ignored.
 */
final class ChildTag {

    final TuningMenu menu;

    final int parentIndex;

    final int childIndex;

    private ChildTag(TuningMenu tuningMenu, int pIdx, int cIdx) {
        menu = tuningMenu;
        this.parentIndex = pIdx;
        this.childIndex = cIdx;
    }

    ChildTag(TuningMenu tuningMenu, int pIdx, int cIdx, byte unused) {
        this(tuningMenu, pIdx, cIdx);
    }

}
