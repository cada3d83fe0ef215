/*
 * Opens a color picker dialog when the view is clicked. The picked color is routed through a
 * ColorSelectedListener that holds this listener and the swatch view, so one choice updates both
 * the swatch and the owning ImageComponent.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.view.View;

import com.elleren.widget.ColorPickerDialog;

final class ColorPickerClickListener implements View.OnClickListener
{
    final ImageComponent component;
    private final Context context;
    private final View swatch;

    ColorPickerClickListener(ImageComponent owner, Context context, View view)
    {
        component = owner;
        this.context = context;
        swatch = view;
    }

    @Override
    public final void onClick(View button)
    {
        // A new dialog is built on every click, so no picker state carries over between clicks.
        ColorPickerDialog dialog = new ColorPickerDialog(context);
        dialog.setOnColorSelectedListener(new ColorSelectedListener(this, swatch));
        dialog.show();
    }
}
