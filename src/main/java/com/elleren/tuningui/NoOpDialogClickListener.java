/*
 * Dialog click listener that ignores every click; the error dialog's OK button uses it, so
 * pressing OK just closes the dialog.
 */
package com.elleren.tuningui;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	private final TuningActivity tuningActivity;

	NoOpDialogClickListener(final TuningActivity tuningActivity) {
		this.tuningActivity = tuningActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No op
	}
}
