/*
 * When the user picks a new x-axis channel, stores its name in preferences so the next plot opens
 * with it, then redraws the scatter plot. Clearing the selection does nothing.
 */
package com.elleren.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.dtadroid.R;
import com.elleren.AppPreferences;

final class ScatterXAxisListener implements AdapterView.OnItemSelectedListener {
	
	private final ScatterPlotFragment fragment;
	
	ScatterXAxisListener(ScatterPlotFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		AppPreferences.putStringByResId(R.string.prefkey_scatter_plot_x_axis, fragment.xAxisSpinner.getSelectedItem().toString());
		fragment.updatePlot();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
