/*
 * Pairs a form row view with its measured height so TuningFormLayout can split rows into columns.
 */
package com.elleren.tuningui.view;

import android.view.View;

final class FormEntry {
    View view;
    int height;
    final TuningFormLayout layout;

    FormEntry(TuningFormLayout layout, View view, int height) {
        this.layout = layout;
        this.view = view;
        this.height = height;
    }
}
