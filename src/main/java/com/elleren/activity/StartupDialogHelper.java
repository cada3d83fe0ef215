/*
 * Decides from a stored flag whether the startup notice is due, builds the notice dialog, and
 * records the confirmation that stops it from appearing.
 */
package com.elleren.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.dtadroid.R;
import com.elleren.AppPreferences;

/**
 * The notice shown when the app first starts, until the user confirms it. Declining shows it
 * again.
 */
public final class StartupDialogHelper {

	private final Activity activity;

	public StartupDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean shouldShow() {
		// An absent flag reads as null, so the notice shows until onConfirm stores "true".
		return !"true".equals(AppPreferences.getStringByResId(R.string.prefkey_startup_notice_confirmed));
	}

	public AlertDialog createDialog() {
		// The dialog is not cancelable, so Back cannot dismiss it without a choice.
		return new AlertDialog.Builder(activity).setTitle(R.string.startup_notice_title)
				.setMessage(R.string.startup_notice).setCancelable(false)
				.setPositiveButton(R.string.startup_notice_confirm, new ConfirmClickListener(this))
				.setNegativeButton(R.string.startup_notice_decline, new ShowDialogClickListener(this)).create();
	}

	void onConfirm() {
		AppPreferences.putStringByResId(R.string.prefkey_startup_notice_confirmed, "true");
	}
}
