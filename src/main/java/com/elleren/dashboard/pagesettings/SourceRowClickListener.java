/*
 * Click handler for one source row: it records the row index on the widget dialog, then opens a
 * ChannelPickerDialog whose callback is that dialog, so the chosen channel replaces that row's
 * entry.
 */
package com.elleren.dashboard.pagesettings;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

final class SourceRowClickListener implements View.OnClickListener
{
	private final int rowIndex;
	final WidgetSettingsDialog dialog;

	SourceRowClickListener(WidgetSettingsDialog widgetSettingsDialog, final int rowIndex)
	{
		this.rowIndex = rowIndex;
		dialog = widgetSettingsDialog;
	}

	public void onClick(View v)
	{
		dialog.selectedRow = rowIndex;
		FragmentManager ft = dialog.getSherlockActivity().getSupportFragmentManager();
		DialogFragment dialog = ChannelPickerDialog.newInstance(this.dialog);
		dialog.show(ft, "fragment_component_channel_category");
	}
}
