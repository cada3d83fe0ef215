/*
 * Receives the chosen colour from ColorPickerDialog as the tapped cell's view id.
 */
package com.elleren.widget;

public interface OnColorSelectedListener {
	    public void onColorSelected(int color);
}
