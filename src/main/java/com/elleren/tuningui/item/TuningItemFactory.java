package com.elleren.tuningui.item;

import android.content.Context;

import com.elleren.ElleRenApplication;
import com.elleren.dialog2.Dialog2;
import com.elleren.dialog2.DialogLink;
import com.elleren.dialog2.DialogPage;
import com.elleren.dialog2.Direction;
import com.elleren.dialog2.Panel;
import com.elleren.ecu.EcuSession;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.logger.graph.TableDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a section or an already resolved dialog into the TuningItems shown together in one widget.
 */
public final class TuningItemFactory {

    /**
     * Instantiate a new list of items which will be
     * contained in the same widget. Each item represents a
     * target (eg tables, forms) contained in the widget.
     * Expands the section into a list of items; a section may include several inner pages.
     * Returns a list of zero or more items. Zero occurs if the section is not found.
     * Implementation:
     * - first the section is resolved into a dialog or inner pages.
     * - each page is then turned into an item
     * - orientation markers (north etc) are hints on the display orientation of a panel
     *
     * @param ecuId the ID of the ECU for the items.
     * @param page  The already resolved dialog, or null to look it up from section and page2.
     * @param section The section name which must be displayed.
     * @param page2   The page name used when resolving the dialog.
     * @param title   The title given to curve and table items.
     * @param orientation The direction hint for a form item.
     */
    public static List<TuningItem> createItems(String ecuId, Dialog2 page, String section, String page2, String title, Direction orientation) {

        List<TuningItem> r = new ArrayList<TuningItem> ();

        // Resolve EcuSession reference.
        EcuSession ecuSession = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuId);

        // A dialog passed in is used as given; only a null page triggers a lookup by section and
        // page2.
        Dialog2 p = page;
        if (page == null) {
            p = ecuSession.getController().findDialog (section, page2);
        }
        
        // This section is a page.
        if (p != null) {
            // A plain page becomes a single FormItem, which gets the orientation but no title.
            if (!p.isSection ()) {
                FormItem item = new FormItem ();
                item.setForm ((DialogPage) p);
                item.setId2(ecuId);
                item.setDirection(orientation);
                r.add (item);
            }
            // Expand the linked inner dialogs.
            else {
                // A section recurses into each DialogLink and skips other panels. Nested items
                // take this section's name as title and the link's own direction.
                for (Panel f : p.getPanels ()) {
                    if (f instanceof DialogLink) {
                        DialogLink fl = (DialogLink) f;
                        r.addAll (createItems (ecuId, fl.resolveDialog (ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuId), page2), fl.getName3(), page2, p.getTitle(), fl.getDirection()));
                    }
                }
            }
        }
        // We have a reference to a curve
        else {
            // The curve lookup comes first, so a name found by both lookups yields only a
            // ScalarItem.
            GraphDefinition curve = ecuSession.findDialogByKey(section);
            if (curve != null) {

                ScalarItem item = new ScalarItem();
                item.setDefinition(curve);
                item.setId2(ecuId);
                item.setTitle(title);
                r.add (item);

            }
            // We have a reference to a table
            else {
                // If neither lookup matches, no item is added and the list may stay empty.
                TableDefinition table = ecuSession.findGaugeByName(section);
                if (table != null) {

                    TableItem item = new TableItem();
                    item.setDefinition(table);
                    item.setId2(ecuId);
                    item.setTitle(title);
                    r.add (item);
                }
            }
        }
        // Items follow the order of the section's panels, depth first.
        return r;
    }

    /**
     * Inflate items.
     */
    public static void buildViews(List<TuningItem> items, int parentWidth, int parentHeight, Context context) {
        Iterator<TuningItem> it = items.iterator();
        while (it.hasNext()) {
            TuningItem item = it.next();
            // Items without a view are skipped; a FormItem builds its view at most once.
            if (item.hasView()) {
                item.buildView (parentWidth, parentHeight, context);
            }
        }
    }
}
