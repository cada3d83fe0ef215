/*
 * Handles taps in the page settings menu by index. 0 opens the background settings dialog, and 1
 * calls onEditStarted on the fragment's host. 2 opens a confirmation whose Yes button runs
 * DeletePageClickListener and whose Cancel button only closes the dialog.
 */
package com.elleren.dashboard.pagesettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

final class PageSettingsClickListener implements DialogInterface.OnClickListener {
	
	final PageSettingsDialogFragment fragment;
	
	PageSettingsClickListener(PageSettingsDialogFragment fragment) {
		
		this.fragment = fragment;
		
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Indices follow the order of the fragment's items array; when only two items are shown,
		// index 2 cannot arrive.
		switch(which) {
		case 0:
			FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
			BackgroundSettingsDialog menuFragment = new BackgroundSettingsDialog();
			menuFragment.show(fm, "fragment_dashboard_background_settings");
			break;
		case 1:
			fragment.host.onEditStarted();
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setTitle("Confirm delete");
			builder.setMessage("Are you sure you want to delete the current dashboard page?");
			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("Yes", new DeletePageClickListener(this));
			AlertDialog dialogPopup = builder.create();
			dialogPopup.show();
			break;
		} // switch
	
	}
	
}
