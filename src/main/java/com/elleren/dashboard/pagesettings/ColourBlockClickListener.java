/*
 * Tapping the colour block opens a ColorPickerDialog, and ColourPickedListener handles its
 * selection by updating both the block and the page's background colour.
 */
package com.elleren.dashboard.pagesettings;

import android.app.Dialog;
import android.view.View;

import com.elleren.widget.ColorPickerDialog;

final class ColourBlockClickListener implements View.OnClickListener
{
	final BackgroundSettingsDialog dialog;

	ColourBlockClickListener(BackgroundSettingsDialog backgroundSettingsDialog)
	{
		dialog = backgroundSettingsDialog;
	}

	public void onClick(View v)
	{
		Dialog colourPicker = new ColorPickerDialog(dialog.getActivity());
		((ColorPickerDialog) colourPicker).setOnColorSelectedListener(new ColourPickedListener(this));
		colourPicker.show();
	}
}
