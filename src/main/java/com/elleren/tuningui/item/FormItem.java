package com.elleren.tuningui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.dialog2.CloseButton;
import com.elleren.dialog2.DialogPage;
import com.elleren.dialog2.Panel;
import com.elleren.tuningui.curve.ActionPanel;
import com.elleren.tuningui.curve.TuningFormFragment;
import com.elleren.tuningui.forms.TuningUiForm;
import com.elleren.tuningui.view.TuningFormBuilder;
import com.elleren.tuningui.view.TuningFormLayout;

/**
 * Encapsulate a single form page and its associated ActionPanel widget.
 */
public class FormItem extends TuningItem {

    /** Class tag for logging. */
    private static final String TAG = FormItem.class.getName ();

    /** The layout holding the form. */
    private ViewGroup view;

    /** The form actual content. */
    private DialogPage form;

    /** Attached view. */
    @Override
    public final View getView() {
        // Null until buildView has run.
        return view;
    }

    /** Prepare layout. */
    @Override
    public final View prepareView() {
        // Only a TuningFormLayout lays out its entries here; any other group is returned as built.
        if (this.view instanceof TuningFormLayout) {
            TuningFormLayout tfl = (TuningFormLayout) this.view;
            tfl.layoutEntries ();
        }
        return view;
    }

    /** This item has a view associated. */
    @Override
    public final boolean hasView() {
        return true;
    }

    /**
     * Create the view associated to this item.
     * Android specific.
     */
    @Override
    protected final void buildView(int parentWidth, int parentHeight, Context context) {
        // Create the view only once.
        if (this.view == null) {
            // The context must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater ();

            // Form ID as text; the result is not used.
            StringBuilder s = new StringBuilder ();
            s.append (form.getPriority ());

            // Three form names get hand-built layouts instead of the generic form builder.
            ViewGroup group;
            // Specific layout for the real time clock.
            if (form.getTitle ().equals ("std_ms3Rtc")) {
                // Create the container.
                group = (ViewGroup) inflater.inflate (R.layout.tuning_form_container, null);
                ViewGroup tfl = (ViewGroup) group.findViewById (R.id.container);
                // The size is the parent reduced by 70 and 60 pixels, so 800x480 gives 730x420. A
                // container that is not a TuningFormLayout keeps its own size.
                if (tfl instanceof TuningFormLayout) {
                    ((TuningFormLayout) tfl).setSize (parentWidth - 70, parentHeight - 60);
                }

                // Add the inflated view to the container.
                ViewGroup g = (ViewGroup) inflater.inflate (R.layout.ms3_rtc, tfl, false);
                // Inflated against tfl for its layout params but not attached, so it is added here
                // explicitly.
                tfl.addView (g);
                // Each layout kind stamps the root group with its own id.
                group.setId (R.id.tuning_ui_form_special_rtc);
            }
            // Specific layout for TPS calibration.
            else if (form.getTitle ().equals ("_ElleRen_std_calibrate_tps")) {
                // Create the container.
                group = (ViewGroup) inflater.inflate (R.layout.tuning_form_container, null);
                ViewGroup tfl = (ViewGroup) group.findViewById (R.id.container);
                if (tfl instanceof TuningFormLayout) {
                    ((TuningFormLayout) tfl).setSize (parentWidth - 70, parentHeight - 60);
                }

                // Add the inflated view to the container.
                ViewGroup g = (ViewGroup) inflater.inflate (R.layout.tuning_form_row_list_numeric, tfl, false);
                TextView v = (TextView) g.findViewById (R.id.label);
                v.setText (context.getResources ().getText (R.string.closed_throttle_adc_count));
                // Every row comes from the same layout, so its value view is renamed to a unique
                // id. Otherwise a lookup by R.id.value would only ever find the first row.
                g.findViewById (R.id.value).setId (R.id.closedThrottleAdcCount);
                tfl.addView (g);

                g = (ViewGroup) inflater.inflate (R.layout.tuning_form_row_list_numeric, tfl, false);
                v = (TextView) g.findViewById (R.id.label);
                v.setText (context.getResources ().getText (R.string.full_throttle_adc_count));
                g.findViewById (R.id.value).setId (R.id.fullThrottleAdcCount);
                tfl.addView (g);

                g = (ViewGroup) inflater.inflate (R.layout.tuning_form_row_list_button, tfl, false);
                TextView b = (TextView) g.findViewById (R.id.button);
                b.setText (context.getResources ().getText (R.string.perform_tps_calibration));
                tfl.addView (g);
                group.setId (R.id.tuning_ui_form_special_tps);
            }
            // Specific layout for the required fuel calculation.
            else if (form.getTitle ().equals ("_ElleRen_required_fuel")) {
                // Create the container.
                group = (ViewGroup) inflater.inflate (R.layout.tuning_form_container, null);
                ViewGroup tfl = (ViewGroup) group.findViewById (R.id.container);
                if (tfl instanceof TuningFormLayout) {
                    ((TuningFormLayout) tfl).setSize (parentWidth - 70, parentHeight - 60);
                }

                ViewGroup g = (ViewGroup) inflater.inflate (R.layout.tuning_form_row_list_numeric, tfl, false);
                TextView v = (TextView) g.findViewById (R.id.label);
                v.setText (context.getResources ().getText (R.string.required_fuel_per_cylinder));
                g.findViewById (R.id.value).setId (R.id.req_fuel);
                tfl.addView (g);

                g = (ViewGroup) inflater.inflate (R.layout.tuning_form_row_list_numeric, tfl, false);
                v = (TextView) g.findViewById (R.id.label);
                v.setText (context.getResources ().getText (R.string.required_fuel_scaled_downloaded));
                // This lookup must come before the renaming below, after which R.id.value no
                // longer matches.
                v = (TextView) g.findViewById (R.id.value);
                // The value takes the label's default colour and is set in italics, which sets it
                // apart from the row above.
                v.setTextColor (((TextView)g.findViewById (R.id.label)).getTextColors ().getDefaultColor ());
                v.setTypeface (null, Typeface.ITALIC);
                g.findViewById (R.id.value).setId (R.id.req_fuel_downloaded);
                tfl.addView (g);

                g = (ViewGroup) inflater.inflate (R.layout.tuning_form_row_list_button, tfl, false);
                TextView b = (TextView) g.findViewById (R.id.button);
                b.setText (context.getResources ().getText (R.string.calculate_required_fuel));
                b.setId (R.id.req_fuel_button);
                tfl.addView (g);
                group.setId (R.id.tuning_ui_form_special_reqfuel);
            }
            else {
                // Create the view/form.
                group = TuningFormBuilder.buildForm (form, inflater, parentWidth, parentHeight, context);
                group.setId (R.id.tuning_ui_form_regular_user_defined);
            }
            // The container was inflated without a parent, so its own layout params were dropped.
            // Here it is made to fill the parent.
            group.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Assigned last, so a later call sees a non-null view and builds nothing.
            view = group;
        }
    }

    /**
     * Merge the contents of the TuningItem into this item.
     * Return true if merge was possible.
     * Android specific.
     */
    @Override
    public final boolean mergeWith(TuningItem item) {

        // Merging needs both views to be TuningFormLayouts and mergeFrom to succeed; otherwise
        // nothing changes and false is returned.
        View v = item.getView();

        // Merging is only possible when both item and current items are forms (ie TuningFormLayout views).
        if ((this.view instanceof TuningFormLayout)
                && (v instanceof TuningFormLayout)
                && (((TuningFormLayout) view).mergeFrom((TuningFormLayout) v))) {
            // Add any dependents.
            dependents.addAll(item.getDependents());
            // The other item's dependents were copied, so this item now notifies them too.
            return true;
        }

        // not merged
        return false;
    }

    /** Create the view for the widget. */
    @Override
    public final ActionPanel createWidget() {
        return TuningFormFragment.newInstance(this);
    }

    /**
     * Attach the input form holding the data.
     */
    public final void setForm(DialogPage form) {
        this.form = form;
    }

    /**
     * Get the name of the inner form.
     */
    public final String getFormName() {
        return form.getTitle ();
    }

    /**
     * Return the form ID.
     */
    public final String getFormId() {
        // Concatenation yields the id as a string.
        return "" + form.getPriority ();
    }


    /**
     * Return the icon for this item.
     */
    @Override
    public final Drawable createIcon(Context context) {
        final int size = context.getResources().getDimensionPixelOffset(R.dimen.controlbar_drawable_dimension);
        return new com.trevorpage.tpsvg.b_2(new com.trevorpage.tpsvg.d(context, R.raw.icon_page_indicator_form), size, size);
    }

    /**
     * Some fields have conditional enabling/visibility.
     * Force reevaluation of these.
     */
    public final void evaluateEnablers() {
        Log.d (TAG, "Evaluating enabling expressions");
        for (Panel f : form.getPanels ()) {
            // Each panel's listener is notified so that conditional fields are re-evaluated.
            f.notifyListener ();
        }
    }

    /**
     * Return true if this item contains at least one form
     * field with a conditional enabler panel.
     */
    @Override
    public final boolean hasConditionalEnablers() {
        boolean r = false;
        for (Panel f : form.getPanels ()) {
            // Returns true at the first panel that is a CloseButton; a form without panels gives
            // false.
            if (f instanceof CloseButton) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Stop what the dependent forms keep running for this page: clock timers and value observers.
     */
    public final void release() {
        for (TuningUiForm dependent : dependents) {
            dependent.release();
        }
    }

    /** Return the form kind. */
    public final String getFormKind() {
        return form.getLabel ();
    }
}
