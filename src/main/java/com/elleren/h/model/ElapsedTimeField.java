/*
 * Live variable that gives the seconds elapsed since the application's start time, read again from
 * the system clock each time. For example, 2500 ms gives 2.5. Every table cell returns the same
 * value.
 */
package com.elleren.h.model;

import com.elleren.ElleRenApplication;

public final class ElapsedTimeField extends Variable {

    public ElapsedTimeField(String name) {
        super(name);
    }

    @Override
    public final float getValue() {
        return Float.valueOf(System.currentTimeMillis() - ElleRenApplication.getStartTime()) / 1000;
    }

    @Override
    public final float getValueAt(int x, int y) {
        return getValue();
    }

    @Override
    public boolean isLive() {
        return true;
    }
}
