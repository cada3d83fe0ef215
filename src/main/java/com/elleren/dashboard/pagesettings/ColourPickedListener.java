/*
 * Applies a picked colour at once to the preview block and to the page settings, without waiting
 * for the dialog's accept button.
 */
package com.elleren.dashboard.pagesettings;

import com.elleren.widget.OnColorSelectedListener;

final class ColourPickedListener implements OnColorSelectedListener
{
	final ColourBlockClickListener dialog;

	ColourPickedListener(ColourBlockClickListener colourBlockClickListener)
	{
		this.dialog = colourBlockClickListener;
	}

	public void onColorSelected(int colour)
	{
		this.dialog.dialog.colourBlock.setBackgroundColor(colour);

		this.dialog.dialog.settings.setBackgroundColour(colour);
	}
}
