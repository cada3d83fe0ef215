/*
 * Applies a newly chosen design file to the component and rebuilds the source rows. The first
 * selection event after the dialog is created is skipped, and it only clears the initializing
 * flag.
 */
package com.elleren.dashboard.pagesettings;

import android.view.View;
import android.widget.AdapterView;

final class DesignSelectedListener implements AdapterView.OnItemSelectedListener
{
	final WidgetSettingsDialog dialog;

	DesignSelectedListener(WidgetSettingsDialog widgetSettingsDialog)
	{
		dialog = widgetSettingsDialog;
	}

	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	{
		if (!dialog.initializing)
			{
			dialog.model.setDesignResource(dialog.designFiles[i]);
			dialog.rebuildSourceRows();
			}
		dialog.initializing = false;
	}

	public void onNothingSelected(AdapterView<?> adapterView)
	{
			
	}
}
