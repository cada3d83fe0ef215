/*
 * Orders variables by ascending intValue, found by subtracting one from the other. The raw
 * Comparator casts its arguments, so a non-Variable argument throws ClassCastException.
 */
package com.elleren.h.model;

import java.util.Comparator;

public final class FieldOrderComparator<T extends Variable> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        Variable fa = (Variable) a;
        Variable fb = (Variable) b;
        return fa.getIntValue() - fb.getIntValue();
    }
}
