package com.elleren.fragment;

import android.content.DialogInterface;

/**
 * Simply dismisses the dialog
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	private final StatusPageFragment fragment;

	DismissDialogListener(StatusPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed whichever item was tapped, since which is ignored.
		dialog.dismiss();
	}
}
