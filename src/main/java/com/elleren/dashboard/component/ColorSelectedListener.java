/*
 * Applies a picked color in two places: it paints the swatch view's background and stores the
 * color as the trend line colour of the ImageComponent reached through the owning click listener.
 */
package com.elleren.dashboard.component;

import android.view.View;

import com.elleren.widget.OnColorSelectedListener;

final class ColorSelectedListener implements OnColorSelectedListener
{
    final ColorPickerClickListener clickListener;
    private final View view;

    ColorSelectedListener(ColorPickerClickListener owner, View view2)
    {
        clickListener = owner;
        view = view2;
    }

    @Override
    public final void onColorSelected(int color)
    {
        view.setBackgroundColor(color);
        clickListener.component.trendLineColour = color;
    }
}
