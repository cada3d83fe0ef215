/*
 * Numeric field held in memory rather than page data. Its value is an int rawValue, set directly
 * or through setRange. Units, minimum and maximum are expressions bound to the ECU session. By
 * default the units are empty text and the range runs from negative to positive infinity.
 * getFormattedValue prints rawValue with exactly precision fraction digits, so precision 1 and
 * value 8 give "8.0".
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ConstantText;
import com.elleren.expression.ConstantValue;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.NumericValue;
import com.elleren.expression.TextValue;

import java.text.DecimalFormat;

public final class ScalarVirtualField extends VirtualField {


    private TextValue unitsBinding;
    private NumericValue minBinding;
    private NumericValue maxBinding;

    private int rawValue;
    protected int precision;

    private EcuSession ecu;
    protected DecimalFormat formatter;

    public ScalarVirtualField(EcuSession ecu, String name) {
        super(name);
        unitsBinding = new ConstantText("");
        minBinding = new ConstantValue(Float.NEGATIVE_INFINITY);
        maxBinding = new ConstantValue(Float.POSITIVE_INFINITY);
        this.ecu = ecu;
        formatter = new DecimalFormat();
    }


    public final void setUnits(String format) {
        this.unitsBinding = ExprFactory.parseText(format, ecu);
    }


    public final void setPrecision(int fractionDigits) {
        this.precision = fractionDigits;
        formatter.setMaximumFractionDigits(fractionDigits);
        formatter.setMinimumFractionDigits(fractionDigits);
    }

    public final void setRawValue(int rawValue) {
        this.rawValue = rawValue;
    }

    public final void setRange(String min, String max) {
        this.minBinding = ExprFactory.parseValue(min, ecu);
        this.maxBinding = ExprFactory.parseValue(max, ecu);
        // Setting a range also resets the value to the rounded maximum. A maximum that evaluates
        // to 7.6 gives 8.
        rawValue=Math.round(maxBinding.floatValue());
    }

    @Override
    public final float getValue() {
        return rawValue;
    }

    public final String getFormattedValue() {
        return formatter.format((float) rawValue);
    }
}
