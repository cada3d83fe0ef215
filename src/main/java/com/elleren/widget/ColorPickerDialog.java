/*
 * Dialog that shows a grid of colours from ColorGridAdapter; a tap, handled by
 * ColorItemClickListener, passes the choice to the listener given to setOnColorSelectedListener
 * and closes the dialog.
 */
package com.elleren.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.dtadroid.R;

/**
 * Simple color chooser dialog.
 */
public final class ColorPickerDialog extends Dialog {

	/**
	 * Package-visible so that ColorItemClickListener can read it; while it is null, a tap only
	 * dismisses the dialog.
	 */
	OnColorSelectedListener listener;

	public ColorPickerDialog(Context context) {
        super(context);

        setTitle("Choose colour");
    }
	
	@Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The color_picker layout must contain gridViewColors, since the grid is used without a
        // null check.
        setContentView(R.layout.color_picker);

        GridView gridView = (GridView) findViewById(R.id.gridViewColors);
        gridView.setAdapter(new ColorGridAdapter(getContext()));
        gridView.setOnItemClickListener(new ColorItemClickListener(this));

	}
	
	public final void setOnColorSelectedListener(OnColorSelectedListener listener){
		this.listener = listener;
	}
}
