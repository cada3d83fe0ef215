/*
 * Handles a tap in the colour grid by reporting the tapped cell view's id, not its position, to
 * the dialog's listener if one is set, then dismissing the dialog.
 */
package com.elleren.widget;

import android.view.View;
import android.widget.AdapterView;

final class ColorItemClickListener implements AdapterView.OnItemClickListener {
	final ColorPickerDialog dialog;

	ColorItemClickListener(ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(dialog.listener != null){
			dialog.listener.onColorSelected(v.getId());
		}

		dialog.dismiss();
	}
	
}
