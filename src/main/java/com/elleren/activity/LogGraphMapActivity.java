/*
 * Shows a GraphFragment and a LogMapActivityFragment side by side for the same log file, which is
 * named by the "logFileName" intent extra. The menu's play/stop, rewind and fast-forward items
 * drive the graph fragment's sweep, and the settings item opens GraphSettings. As an
 * ObservableDataSource, the activity relays index changes to one registered listener and hands
 * itself to a cursor source. Fragments are added only on first creation; after recreation the
 * graph fragment is recovered by its tag.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.elleren.GraphSettings;
import com.elleren.fragment.GraphFragment;
import com.elleren.fragment.LogMapActivityFragment;
import com.elleren.widget.ObservableDataSource;
import com.elleren.widget.ScatterDataListener;

public class LogGraphMapActivity extends SherlockFragmentActivity implements ObservableDataSource {

	private GraphFragment mapFragment;
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_fragments);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// The fragment manager restores the added fragments itself after recreation, so adding
		// them again would duplicate them.
		if (savedInstanceState == null) {
			// The intent must carry extras holding "logFileName", or getExtras() returns null and
			// this throws.
			mapFragment = GraphFragment.newInstance(getIntent().getExtras().getString("logFileName"));
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.pane1, mapFragment, "map_log_fragment");
			transaction.commit();

			LogMapActivityFragment logMapFragment = LogMapActivityFragment.newInstance(getIntent().getExtras().getString(
					"logFileName"));

			FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
			transaction2.add(R.id.pane0, logMapFragment);
			transaction2.commit();

		} else {
			mapFragment = (GraphFragment) getSupportFragmentManager().findFragmentByTag("map_log_fragment");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_log_viewer, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.playStop);

		// Runs each time the menu is prepared, so the item shows stop while the graph is sweeping
		// and play otherwise.
		if (mapFragment.isSweeping()) {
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
			mapFragment.toggleSweep();
		} else if (item.getItemId() == R.id.rewind) {
			mapFragment.sweepDown();
		} else if (item.getItemId() == R.id.fastForward) {
			mapFragment.sweepUp();
		} else if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, GraphSettings.class));
		} else {
			// Items not handled here go to the superclass, and its result is returned.
			retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// For the map fragment's benefit:
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public final void notifyIndexChanged(final int index) {
		// Index changes that arrive before a listener is registered are dropped.
		if (indexListener != null) {
			indexListener.onValueChanged(index);
		}
	}

	private ScatterDataListener indexListener;
	private ScatterDataListener cursorSource;

	@Override
	public final void addListener(final ScatterDataListener listener) {
		// This replaces any earlier listener, so only the most recently added one is notified.
		indexListener = listener;
	}

	@Override
	public final void addCursorSource(final ScatterDataListener listener) {
		cursorSource = listener;
		// The new cursor source is notified at once, with this activity as the data source.
		cursorSource.onSeriesChanged(this);
	}
}
