/*
 * Shows a GraphFragment for the log named by the "logFileName" intent extra. The fragment is added
 * on first creation and found again by its tag after recreation. The menu's play/stop, rewind and
 * fast-forward items drive the fragment's sweep, and the settings item opens GraphSettings.
 */
package com.elleren.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.elleren.GraphSettings;
import com.elleren.fragment.GraphFragment;

/**
 * Graphical view of a log file.
 * 
 */

public class LogViewerActivity extends ElleRenFragmentActivityBase {

	private GraphFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_viewer_fragment_layout);

		// Re-adding after recreation would duplicate the fragment that the fragment manager
		// restores.
		if (savedInstanceState == null) {
			fragment = GraphFragment.newInstance(getIntent().getExtras().getString("logFileName"));
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.pane1, fragment, "log_fragment");
			transaction.commit();
		} else {
			fragment = (GraphFragment) getSupportFragmentManager().findFragmentByTag("log_fragment");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA window surface once the window is attached.
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_log_viewer, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.playStop);

		// Rechecked each time the menu is prepared, so the title tracks whether a sweep is
		// running.
		if (fragment.isSweeping()) {
			item.setTitle(R.string.stop);
		} else {
			item.setTitle(R.string.play);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		if (item.getItemId() == R.id.playStop) {
			fragment.toggleSweep();
		} else if (item.getItemId() == R.id.rewind) {
			fragment.sweepDown();
		} else if (item.getItemId() == R.id.fastForward) {
			fragment.sweepUp();
		} else if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, GraphSettings.class));
		} else {
			// Items not handled here go to the superclass, and its result is returned.
			retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}
}
