/*
 * Plain holder of a variable's name, label, byte size and signedness; the name-only constructor
 * leaves the label null, the size 0 and signed false.
 */
package com.elleren.ecu;

public final class VariableInfo {

    private String name;
    private String label;
    private int size;
    private boolean signed;
    private String canChannel;

    public VariableInfo(String name, String label, int size, boolean signed) {
        this.name = name;
        this.label = label;
        this.size = size;
        this.signed = signed;
    }

    public VariableInfo(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final String getLabel() {
        return label;
    }

    public final int getSize() {
        return size;
    }

    public final boolean isSigned() {
        return signed;
    }

    /**
     * Always assigns and returns the fixed value "CAN01".
     */
    public final String getCanChannel() {
        canChannel = "CAN01";
        return canChannel;
    }
}
