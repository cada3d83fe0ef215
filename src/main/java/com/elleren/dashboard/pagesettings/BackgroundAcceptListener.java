package com.elleren.dashboard.pagesettings;

import android.view.View;

import com.elleren.dashboard.DashboardEditorListener;
import com.elleren.dashboard.widget.SnapGridOverlay;
import com.elleren.dashboard.persistence.DashboardModel;

/**
 * Writes every pending background setting to the page, tells the activity to redraw, then closes.
 */
final class BackgroundAcceptListener implements View.OnClickListener
{
	final BackgroundSettingsDialog dialog;

	BackgroundAcceptListener(BackgroundSettingsDialog backgroundSettingsDialog)
	{
		dialog = backgroundSettingsDialog;
	}

	@Override
	public void onClick(View v)
	{
		// Release data from this dialog and apply to the page
		dialog.settings.setBackgroundResource(dialog.tileNames[dialog.tileSpinner.getSelectedItemPosition()]);
		dialog.settings.getInteractionHandler().setSpotPercent(dialog.spotLight);
		dialog.settings.getInteractionHandler().setGradientPercent(dialog.gradientLight);

		// Reverses the spinner mapping: position p means interval p plus smallStep.
		int gridInterval = dialog.gridSpinner.getSelectedItemPosition() + SnapGridOverlay.smallStep;
		dialog.settings.setSnapGridInterval(gridInterval);

		// Maps the position back to the enum by ordinal, matching the setSelection in
		// onCreateView.
		dialog.settings.setBackgroundType(DashboardModel.BackgroundType.values()[dialog.backgroundTypeSpinner.getSelectedItemPosition()]);

		// Let the main UI know to render the page according to new settings
		((DashboardEditorListener)dialog.getActivity()).onEditFinished();

		// Close the dialog
		dialog.dismiss();
	}
}
