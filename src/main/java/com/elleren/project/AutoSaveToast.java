/*
 * Runnable that shows a short "auto save" toast through the application context; MsqAutoSaver
 * posts one to a main-looper handler on each save.
 */
package com.elleren.project;

import android.content.Context;
import android.widget.Toast;

import com.elleren.ElleRenApplication;

final class AutoSaveToast implements Runnable {

	final MsqAutoSaver owner;

	AutoSaveToast(MsqAutoSaver owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Context context = ElleRenApplication.getAppContext().getApplicationContext();
		Toast.makeText(context, "auto save", Toast.LENGTH_SHORT).show();
	}

}
