/*
 * Activity callback told the device, name and value of a chosen item.
 */
package com.elleren.tuningui.curve;

public interface SelectionListener {

    public void onSelected(String device, String name, String value);

}
