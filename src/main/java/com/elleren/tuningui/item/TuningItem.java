package com.elleren.tuningui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elleren.dialog2.Direction;
import com.elleren.tuningui.curve.ActionPanel;
import com.elleren.tuningui.forms.TuningUiForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Models a page content item, be it a form, a table or a graph.
 *
 */
public abstract class TuningItem {

    /**
     * The display title for this item.
     */
    private String title;
    /** The ECU id to which this item belongs. */
    private String id;
    /** Direction hint for this item in the layout. */
    private Direction direction;
    /** Dependent objects. */
    protected ArrayList<TuningUiForm> dependents = new ArrayList<TuningUiForm> ();

    /** Prevent instantiations but for subclasses. */
    protected TuningItem() {
    }

    /**
     * Register a dependent form for notification when the contents
     * of this item changes.
     */
    public final void addDependent(TuningUiForm form) {
        // Duplicates are kept, so a form added twice is refreshed twice.
        this.dependents.add (form);
    }

    /** Return the list of dependent items. */
    protected final List<TuningUiForm> getDependents() {
        // Returns the backing list itself; FormItem.mergeWith appends it to another item's
        // dependents.
        return this.dependents;
    }

    /** Transient method for form/layout processing. */
    protected void buildView(int parentWidth, int parentHeight, Context context) {
    }

    /** Return the view associated with this object. */
    public View getView() {
        return null;
    }

    /** Transient method for form/layout processing. */
    protected View prepareView() {
        return null;
    }

    /** Return true if this object's layout has a view for rendering. */
    public boolean hasView() {
        // Items returning false here are skipped by TuningItemFactory.buildViews and break merge
        // chains in TuningItemMerger.
        return false;
    }

    /**
     * Return the icon for displaying this item on the panel.
     */
    public abstract Drawable createIcon(Context context);

    /**
     * Merge the contents of this item into the current one.
     */
    public boolean mergeWith(TuningItem item) {
        // By default merging is refused, so only subclasses that override this can absorb a
        // neighbour.
        return false;
    }

    /**
     * Return the widget used to present this item.
     */
    public abstract ActionPanel createWidget();

    /**
     * Set the ECU ID.
     */
    public final void setId2(String id) {
        // This is the ECU id that getId returns.
        this.id = id;
    }

    /**
     * Return the item's ECU ID.
     */
    public final String getId() {
        return this.id;
    }

    /** Set the display title. */
    public final void setTitle(String title) {
        this.title = title;
    }

    /** Return the title. */
    public final String getTitle() {
        return title;
    }

    /** Set the direction hint for this item. */
    public final void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Return true if this item's direction is north, south or undefined.
     */
    protected final boolean hasFixedDirection() {
        // A direction never set is null and counts as not fixed, while UNDEFINED counts as fixed.
        return direction == Direction.NORTH || direction == Direction.SOUTH || direction == Direction.UNDEFINED;
    }

    /**
     * Notify the dependent items to refresh their command buttons.
     */
    public final void notifyDependents() {
        Iterator<TuningUiForm> it = dependents.iterator ();
        while (it.hasNext ()) {
            TuningUiForm form = it.next ();
            // Dependents are refreshed in registration order.
            form.refreshCommandButtons ();
        }
    }

    /**
     * Return true if this form has conditional controls.
     */
    public boolean hasConditionalEnablers() {
        return false;
    }
}
