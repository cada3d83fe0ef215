/*
 * Re-applies the tile-versus-colour visibility whenever the background type spinner's selection
 * changes or is cleared, by calling updateTileVisibility on the owning BackgroundSettingsDialog.
 */
package com.elleren.dashboard.pagesettings;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundTypeSelectedListener implements AdapterView.OnItemSelectedListener
{
	final BackgroundSettingsDialog dialog;

	BackgroundTypeSelectedListener(BackgroundSettingsDialog backgroundSettingsDialog)
	{
		dialog = backgroundSettingsDialog;
	}

	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	{
		dialog.updateTileVisibility();
	}

	public void onNothingSelected(AdapterView<?> adapterView)
	{
		dialog.updateTileVisibility();
	}

}
