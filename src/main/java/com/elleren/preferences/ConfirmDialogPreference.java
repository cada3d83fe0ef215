/*
 * Persists whether the dialog closed with the positive button, so confirming saves true and any
 * other close saves false.
 */
package com.elleren.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ConfirmDialogPreference extends DialogPreference {

	public ConfirmDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		persistBoolean(positiveResult);
	}

}
