/*
 * Computed variable whose value is an expression built against the ECU session. refresh evaluates
 * it again. When the result differs, refresh stores it, notifies observers, widens the running min
 * and max, and returns the dependents so the caller can refresh them next. A null return means the
 * value did not change. min and max start at opposite extremes, so the first change sets both.
 */
package com.elleren.h.model;

import com.elleren.ecu.EcuSession;
import com.elleren.expression.Expression;
import com.elleren.expression.ExpressionBuilder;

import java.util.List;

public final class TrackedField extends Variable {

    private final EcuSession ecu;
    private final Expression binding;
    private float value;
    protected float min, max;

    public TrackedField(EcuSession ecu, String name, String expr, int idx) {
        super(name);
        this.ecu = ecu;
        this.binding = new ExpressionBuilder().build(expr, ecu, this);
        // The index is kept as intValue, which is the key FieldOrderComparator sorts by.
        super.intValue = idx;
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
    }

    @Override
    public synchronized final float getValue() {
        return value;
    }

    @Override
    public final float getValueAt(int x, int y) {
        return getValue();
    }

    private synchronized List<TrackedField> updateValue(float newValue) {
        if (value != newValue) {
            value = newValue;
            // Observers are called inside this field's lock, before min and max are updated.
            notifyObservers();
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
            return dependents;
        } else {
            return null;
        }
    }

    public final synchronized List<TrackedField> refresh() {
        float newValue = binding.evaluateFloat();
        return updateValue(newValue);
    }

    @Override
    public float getMin() {
        return min;
    }

    @Override
    public float getMax() {
        return max;
    }



    public final List<TrackedField> getDependents(){
        return dependents;
    }
}
