/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), see DbxAccountManager: the sign-in
 * screen, which here reports success at once.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by DbxAccountManager.startLink; links the account and finishes at once with RESULT_OK.
 */
public final class DbxAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Succeeds without any sign-in, unlike the Sync API's screen.
		setResult(RESULT_OK);
		DbxAccountManager.getInstance(this, null, null).link();
		finish();
	}
}
