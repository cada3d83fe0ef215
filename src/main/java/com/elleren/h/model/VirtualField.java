/*
 * Base for variables held in memory rather than page data. Every table cell reads 0.
 */
package com.elleren.h.model;

public abstract class VirtualField extends Variable {


    public VirtualField(String name) {
        super(name);
    }

    @Override
    public final float getValueAt(int x, int y) {
        return 0;
    }
}
