/*
 * Holds the setup of one numeric gauge. The name and units are fixed at construction. It also
 * keeps a text value expression with a tooltip, display digit counts, a label, and six numeric
 * bounds (minimum/maximum plus low/high warning and danger). Bounds start as infinite constants
 * and the value as empty constant text, so the gauge can be read before any setter runs. The
 * string-based setters parse through ExprFactory against the given session and return this for
 * chaining, while the NumericValue setters install ready-built expressions.
 */
package com.elleren.gauge;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.ConstantText;
import com.elleren.expression.ConstantValue;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.NumericValue;
import com.elleren.expression.TextValue;

/**
 * A numeric gauge with limits and warning/danger ranges.
 */
public class Gauge extends GaugeBase {
    private String    name;
    private NumericValue minimum;
    private NumericValue maximum;
    private NumericValue lowWarning;
    private NumericValue highWarning;
    private NumericValue lowDanger;
    private NumericValue highDanger;

    private String label;

    private int totalDigits;
    private int fractionDigits;

    private String units;

    private TextValue value;

    private String tooltip;


    public Gauge(EcuSession connection, String name, String units) {
        super(connection);
        totalDigits = 0;
        fractionDigits = 0;
        // Starts as constant empty text so getValueText and getDisplayName have an expression to
        // evaluate before setValue is called.
        value = new ConstantText("");
        tooltip = "";
        // Infinite defaults mean no limit applies to the value until a setter replaces one.
        minimum = new ConstantValue(Float.NEGATIVE_INFINITY );
        maximum = new ConstantValue(Float.POSITIVE_INFINITY );
        lowWarning = new ConstantValue(Float.NEGATIVE_INFINITY );
        highWarning = new ConstantValue(Float.POSITIVE_INFINITY );
        lowDanger = new ConstantValue(Float.NEGATIVE_INFINITY );
        highDanger = new ConstantValue(Float.POSITIVE_INFINITY );
        this.name = name;
        this.units = units;
    }

    /**
     * Parses with the session given here, not the one held by the base class, so the two can
     * differ.
     */
    public final Gauge setValue(EcuSession connection, String value, String tooltip) {
        this.value = ExprFactory.parseText(value, connection);
        this.tooltip = tooltip;
        return this;
    }

    public final Gauge setMinimumAndMaximum(String lowerLimit, String higherLimit, EcuSession connection) {
        minimum = ExprFactory.parseValue(lowerLimit, connection);
        maximum = ExprFactory.parseValue(higherLimit, connection);
        return this;
    }

    public final Gauge setWarningRange(String lowerLimit, String higherLimit, EcuSession connection) {
        lowWarning = ExprFactory.parseValue(lowerLimit, connection);
        highWarning = ExprFactory.parseValue(higherLimit, connection);
        return this;
    }

    public final Gauge setDangerRange(String lowerLimit, String higherLimit, EcuSession connection) {
        lowDanger = ExprFactory.parseValue(lowerLimit, connection);
        highDanger = ExprFactory.parseValue(higherLimit, connection);
        return this;
    }

    /**
     * Takes total digits first and fractional digits second, stored into totalDigits and
     * fractionDigits respectively.
     */
    public final Gauge setDigits(int totalDigits, int fractionalDigits) {
        fractionDigits = fractionalDigits;
        this.totalDigits = totalDigits;
        return this;
    }

    public final Gauge setLabel(String label) {
        this.label = label;
        return this;
    }

    public final String getLabel() {
        return label;
    }


    public final String getName2() {
        return name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getUnits() {
        return units;
    }

    public final String getValueText() {
        return value.text();
    }

    @Override
    public final String getDisplayName() {
        // Evaluates the value expression on every call and maps a null result to an empty string,
        // whereas getValueText passes on whatever text() returns.
        String text = value.text();
        if(text == null) {
            text = "";
        }
        return text;
    }

    public final String getTooltip() {
        return tooltip;
    }

    public final NumericValue getMinimum() {
        return minimum;
    }

    public final NumericValue getMaximum() {
        return maximum;
    }

    public final int getTotalDigits() {
        return totalDigits;
    }

    public final int getFractionDigits() {
        return fractionDigits;
    }

    /**
     * These take already-parsed expressions and return nothing, so unlike the string-based range
     * setters they cannot be chained.
     */
    public final void setMinimum(NumericValue value) {
        minimum = value;
    }

    public final void setMaximum(NumericValue value) {
        maximum = value;
    }

    public final void setLowWarning(NumericValue value) {
        lowWarning = value;
    }
    public final void setHighWarning(NumericValue value) {
        highWarning = value;
    }
    public final void setLowDanger(NumericValue value) {
        lowDanger = value;
    }
    public final void setHighDanger(NumericValue value) {
        highDanger = value;
    }
}
