/*
 * Callback that receives a new value from an input dialog as a double.
 */
package com.elleren.tuningui.input;

public interface InputDialogCallback {
    void onValueChanged(double value);
}
