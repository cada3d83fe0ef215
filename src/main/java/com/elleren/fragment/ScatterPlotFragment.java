/*
 * Shows a scatter plot of three channels from a log file; spinners choose the x, y and z channels,
 * and a gradient bar shows the z range. onCreateView loads the log and fills the three spinners
 * with its channel names. It selects the choices saved in preferences, or fallbacks, and attaches
 * listeners that save each new choice and call updatePlot. updatePlot passes the selected names to
 * the graph and refreshes the gradient from the graph's range.
 */
package com.elleren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.FieldDefinition;
import com.elleren.widget.ScatterGraphSurfaceView;
import com.elleren.widget.ZAxisGradientView;

import java.util.ArrayList;
import java.util.List;

public final class ScatterPlotFragment extends SherlockFragment {
	
	Spinner xAxisSpinner;
	Spinner yAxisSpinner;
	Spinner zAxisSpinner;
	private ZAxisGradientView zAxisGradient;
	private ScatterGraphSurfaceView scatterGraph;
	
	public static ScatterPlotFragment newInstance(String logFileName) {
		ScatterPlotFragment scatterPlot = new ScatterPlotFragment();
		
		Bundle args = new Bundle();
		args.putString("logFileName", logFileName);
		scatterPlot.setArguments(args);

		return scatterPlot;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.scatter_plot, null);
		xAxisSpinner = (Spinner) view.findViewById(R.id.xAxisSpinner);
		yAxisSpinner = (Spinner) view.findViewById(R.id.yAxisSpinner);
		zAxisSpinner = (Spinner) view.findViewById(R.id.zAxisSpinner);
		
		EcuSession definitions = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
		List<String> fieldNames = new ArrayList<String>();

		for (FieldDefinition field : definitions.getFieldDefinitions()) {
			fieldNames.add(field.getValue());
		}
		
		zAxisGradient = (ZAxisGradientView) view.findViewById(R.id.zAxisGradient);
		scatterGraph = (ScatterGraphSurfaceView) view.findViewById(R.id.scatterGraph);
		String logFileName = getArguments().getString("logFileName");
		// Without a log file name the spinners stay empty and no listeners are attached.
		// updatePlot needs a selected item in every spinner, so it must not run in that state.
		if (logFileName != null) {
			scatterGraph.setDataSourceName(logFileName);
			// One adapter is shared by all three spinners, so each of them can pick any channel.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, scatterGraph.getDataSource().getChannelNames());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			xAxisSpinner.setAdapter(adapter);
			yAxisSpinner.setAdapter(adapter);
			zAxisSpinner.setAdapter(adapter);
			String savedX = AppPreferences.getStringByResId(R.string.prefkey_scatter_plot_x_axis);
			String savedY = AppPreferences.getStringByResId(R.string.prefkey_scatter_plot_y_axis);
			String savedZ = AppPreferences.getStringByResId(R.string.prefkey_scatter_plot_z_axis);
			int xInt = scatterGraph.getDataSource().indexOf(savedX);
			// If the saved x channel is not in this log, RPM is used, or else the first channel.
			// The y axis does the same with MAP and channel 1, and the z axis with MAT and channel
			// 2. These fallbacks need at least one, two and three channels.
			if (xInt == -1) {
				xInt = scatterGraph.getDataSource().indexOf("RPM");
				if (xInt >= 0) {
					savedX = "RPM";
				} else {
					savedX = scatterGraph.getDataSource().getChannelName(0);
				}
			}
			int yInt = scatterGraph.getDataSource().indexOf(savedY);
			if (yInt == -1) {
				yInt = scatterGraph.getDataSource().indexOf("MAP");
				if (yInt >= 0) {
					savedY = "MAP";
				} else {
					savedY = scatterGraph.getDataSource().getChannelName(1);
				}
			}
			int zInt = scatterGraph.getDataSource().indexOf(savedZ);
			if (zInt == -1) {
				zInt = scatterGraph.getDataSource().indexOf("MAT");
				if (zInt >= 0) {
					savedZ = "MAT";
				} else {
					savedZ = scatterGraph.getDataSource().getChannelName(2);
				}
			}
			
			// Items are matched by name, not by the index found above. A name that matches nothing
			// leaves that spinner on its first item.
			for (int i = 0; i < xAxisSpinner.getAdapter().getCount(); i++) {
				if (adapter.getItem(i).toString().equals(savedX)) {
					xAxisSpinner.setSelection(i);
				}
				if (adapter.getItem(i).toString().equals(savedY)) {
					yAxisSpinner.setSelection(i);
				}
				if (adapter.getItem(i).toString().equals(savedZ)) {
					zAxisSpinner.setSelection(i);
				}
			}
			// Listeners are attached after the initial selections are made; the explicit
			// updatePlot call below then draws the first plot.
			xAxisSpinner.setOnItemSelectedListener(new ScatterXAxisListener(this));
			yAxisSpinner.setOnItemSelectedListener(new ScatterYAxisListener(this));
			zAxisSpinner.setOnItemSelectedListener(new ScatterZAxisListener(this));
			updatePlot();
		}
		
		return view;
	}
	
	public final void updatePlot() {
		scatterGraph.setSeries(xAxisSpinner.getSelectedItem().toString(), yAxisSpinner.getSelectedItem().toString(), zAxisSpinner.getSelectedItem().toString());
		// The first two values are used as the z range, giving the gradient's minimum and maximum.
		float[] range = scatterGraph.getSelectedPoint();
		String zFieldName = scatterGraph.getSelectedLabel();
		zAxisGradient.setRange(range[0], range[1], zFieldName);
		// invalidate makes the gradient bar redraw with its new range and label.
		zAxisGradient.invalidate();
	}
}
