/*
 * Shows a ScatterPlotFragment for the log named by the "logFileName" intent extra. The fragment is
 * added only on first creation; after recreation the restored instance is found by its
 * "log_scatter_fragment" tag.
 */
package com.elleren.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dtadroid.R;
import com.elleren.fragment.ScatterPlotFragment;

public class LogScatterGraphActivity extends ElleRenFragmentActivityBase {

	private ScatterPlotFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_viewer_fragment_layout);

		// After recreation the fragment manager restores the fragment itself, so it is only looked
		// up here.
		if (savedInstanceState == null) {
			fragment = ScatterPlotFragment.newInstance(getIntent().getExtras().getString("logFileName"));
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.pane1, fragment, "log_scatter_fragment");
			transaction.commit();
		} else {
			fragment = (ScatterPlotFragment) getSupportFragmentManager().findFragmentByTag("log_scatter_fragment");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA window surface once the window is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}
}
