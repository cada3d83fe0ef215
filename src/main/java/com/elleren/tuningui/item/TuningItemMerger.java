package com.elleren.tuningui.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Act on a list of prepared TuningItem's.
 * Emits the same list, possibly taking advantage of hints provided by directions in selected items.
 */
public final class TuningItemMerger {

    /**
     * Merge eligible items together on the basis of those which have merging available.
     * This is done according to a direction hint. When both the newly scanned item and the previous one
     * have a fixed direction, merging is attempted with the previous item (if it exists).
     */
    public static void mergeAdjacent(List<TuningItem> items) {

        // Items merge into last, which stays fixed after a merge, so several following items can
        // fold into it. For example, forms marked north, south and undefined all merge into the
        // first one.
        TuningItem last = null;

        List<TuningItem> markForMergeItems = new ArrayList<TuningItem> ();

        Iterator<TuningItem> it = items.iterator();
        while (it.hasNext()) {

            TuningItem item = it.next();

            if (item.hasView()) {
                if ((last != null)
                    && (item.hasFixedDirection() && last.hasFixedDirection())
                    && (last.mergeWith(item))) {
                    // Merged items are removed after the loop, because removing during iteration
                    // would break the iterator.
                    markForMergeItems.add(item);
                }
                else {
                    last = item;
                }
            }
            else
            {
                // An item without a view breaks the chain, so the next item cannot merge across
                // it.
                last = null;
            }
        }

        // Remove the items merged into a previous one.
        items.removeAll(markForMergeItems);
    }
}
