/*
 * Entity that pairs a display label with an integer code. Its description stays null until
 * setDescription is called.
 */
package com.elleren.h.model;

public final class LabeledValue extends Entity {
    private String description;
    private String label;
    private int code;

    public LabeledValue(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public final String getLabel() {
        return label;
    }


    public final void setDescription(String description) {
        this.description = description;
    }


    public final String getDescription() {
        return description;
    }
}
