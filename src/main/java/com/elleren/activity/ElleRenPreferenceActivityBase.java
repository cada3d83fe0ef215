/*
 * Base for the app's preference screens: on creation it fetches the Sherlock support action bar,
 * applies the shared ActionBarHelper styling, and keeps the bar in actionBar for subclasses.
 */
package com.elleren.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.elleren.util.ActionBarHelper;

public class ElleRenPreferenceActivityBase extends SherlockPreferenceActivity {

	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		ActionBarHelper.styleActionBar(actionBar);
	}
}
