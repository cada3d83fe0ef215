/*
 * Tag stored on each tuning menu child row, holding the menu and the category and item indexes
 * that ChildClickListener reads back on click.
 */
package com.elleren.tuningui.curve;

final class ChildTag {

    final MenuFragment menu;

    final int parentIndex;

    final int childIndex;

    private ChildTag(MenuFragment tuningMenu, int pIdx, int cIdx) {
        menu = tuningMenu;
        this.parentIndex = pIdx;
        this.childIndex = cIdx;
    }

    ChildTag(MenuFragment tuningMenu, int pIdx, int cIdx, byte unused) {
        this(tuningMenu, pIdx, cIdx);
    }

}
