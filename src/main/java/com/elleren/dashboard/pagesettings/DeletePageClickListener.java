/*
 * Yes-button handler for the delete-page confirmation; on confirm it calls onSelectionChanged on
 * the owning fragment's host.
 */
package com.elleren.dashboard.pagesettings;

import android.content.DialogInterface;

final class DeletePageClickListener implements DialogInterface.OnClickListener {
	
	final PageSettingsClickListener settingsListener;
	
	DeletePageClickListener(PageSettingsClickListener listener) {
		
		this.settingsListener = listener;
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int newWhich) {
		
		settingsListener.fragment.host.onSelectionChanged();
		
	}
	
}
