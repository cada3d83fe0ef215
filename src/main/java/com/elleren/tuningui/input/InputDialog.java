/*
 * Builds a vertical form of four labelled numeric fields, with the air/fuel ratio prefilled as
 * 14.7, and a Calculate button that the dialog handles itself. On click the fields are parsed and
 * requiredFuel turns them into milliseconds; only a finite positive result reaches the callback
 * set by setCallback, and text that does not parse leaves it uncalled.
 */
package com.elleren.tuningui.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtadroid.R;

/**
 * Required fuel calculator. The user enters the engine displacement, the cylinder count, the
 * injector flow and the air/fuel ratio; Calculate hands the required fuel in milliseconds to the
 * callback. That is the injector open time that delivers one cylinder's fuel for a full charge of
 * air at 100 kPa and 70 F (21.1 C).
 */
public final class InputDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /** Air density at 100 kPa and 294.26 K, in kg per cubic metre. */
    static final double AIR_DENSITY = 100000.0 / (287.05 * 294.26);
    /** One lb/hr in kg/s. */
    static final double LB_PER_HOUR = 0.45359237 / 3600.0;

    private final EditText displacement;
    private final EditText cylinders;
    private final EditText injectorFlow;
    private final EditText afr;
    /**
     * May stay null; onClick then computes the result but reports nothing.
     */
    private InputDialogCallback callback;

    public InputDialog(Context context) {
        super(context);
        setTitle(R.string.calculate_required_fuel);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        displacement = addField(layout, R.string.req_fuel_displacement, "");
        cylinders = addField(layout, R.string.req_fuel_cylinders, "");
        injectorFlow = addField(layout, R.string.req_fuel_injector_flow, "");
        afr = addField(layout, R.string.req_fuel_afr, "14.7");
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.calculate_required_fuel), this);
        setButton(BUTTON_NEGATIVE, "Cancel", new NoOpDialogClickListener(this));
    }

    private static EditText addField(LinearLayout layout, int label, String value) {
        TextView text = new TextView(layout.getContext());
        text.setText(label);
        layout.addView(text);
        EditText edit = new EditText(layout.getContext());
        // Numeric with decimals but no sign flag, so a minus sign cannot be typed.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setText(value);
        layout.addView(edit);
        return edit;
    }

    public void setCallback(InputDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Required fuel in ms, e.g. 2000 cc, 4 cylinders, 19 lb/hr and 14.7 give about 16.8 ms.
     */
    static double requiredFuel(double displacementCc, int cylinderCount, double flowLbPerHour, double airFuelRatio) {
        // Air per cylinder at the ideal-gas density of about 1.184 kg/m³: 2000 cc over 4 cylinders
        // is 0.0005 m³, or 5.92e-4 kg.
        double airKg = AIR_DENSITY * displacementCc * 1e-6 / cylinderCount;
        // Fuel mass over injector flow in kg/s, times 1000: 5.92e-4 / 14.7 = 4.03e-5 kg, and 19
        // lb/hr = 2.39e-3 kg/s, giving 0.0168 s.
        return 1000.0 * airKg / airFuelRatio / (flowLbPerHour * LB_PER_HOUR);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            double cc = Double.parseDouble(displacement.getText().toString());
            // A cylinder count with a decimal point fails here and aborts the whole calculation.
            int count = Integer.parseInt(cylinders.getText().toString());
            double flow = Double.parseDouble(injectorFlow.getText().toString());
            double ratio = Double.parseDouble(afr.getText().toString());
            // Values that give no finite positive result are ignored, like text that is not a number.
            double result = requiredFuel(cc, count, flow, ratio);
            // A count or flow of 0 divides by zero and gives infinity, and a zero displacement
            // with a zero count gives NaN, which fails result > 0.
            if (callback != null && result > 0 && !Double.isInfinite(result)) {
                callback.onValueChanged(result);
            }
        } catch (NumberFormatException ignored) {
            // leave the form value unchanged
        }
    }
}
