/*
 * Activity callback receiving a new minimum and maximum pair.
 */
package com.elleren.tuningui.curve;

public interface RangeListener {

    public void onRangeChanged(int minimum, int maximum);

}
