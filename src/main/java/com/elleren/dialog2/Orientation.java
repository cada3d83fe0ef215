/*
 * Slider orientations whose toString gives the lower-case text SliderPanel compares against,
 * ignoring case.
 */
package com.elleren.dialog2;

public enum Orientation
{
    HORIZONTAL("horizontal"),
    VERTICAL("vertical");

    private String value;

    private Orientation(String value)
    {
        this.value=value;
    }

    @Override
    public final String toString()
    {
        return value;
    }
}
