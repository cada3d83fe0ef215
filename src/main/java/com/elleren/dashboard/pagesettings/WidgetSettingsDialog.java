/*
 * Settings dialog for the widget selected in the host activity, which must implement
 * DashboardEditorListener. It shows a spinner of the design files in the component's resource
 * folder and one source row per cell, each labelled with its channel. A design change, a page
 * change or a channel picked through SourceRowClickListener updates the channels list and the
 * labels. AcceptClickListener then writes the list to the component and closes the dialog.
 */
package com.elleren.dashboard.pagesettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardEditorListener;
import com.elleren.dashboard.component.SvgComponent;
import com.elleren.ecu.EcuSession;
import com.elleren.h.lookup.EcuDefinitionRegistry;
import com.elleren.gauge.GaugeBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WidgetSettingsDialog extends SherlockDialogFragment implements ChannelCallback, PageUpdateListener
{
	private ViewGroup rootView;
	private Spinner designSpinner;

	SvgComponent model;

	String[] designFiles;

	AssetManager assets;

	ArrayList<TextView> channelLabels;

	List<GaugeBase> channels;

	int selectedRow;

	boolean initializing; // Prevent onSelected being called after activity creation

	@Override
	public final void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		initializing = true;
		this.setStyle(DialogFragment.STYLE_NORMAL, 0);
		// The selected widget must be an SvgComponent; designFiles lists the asset names in its
		// resource folder.
		model = (SvgComponent)((DashboardEditorListener)this.getActivity()).getSelectedWidget();
		assets = ElleRenApplication.getAppContext().getAssets();
		try { designFiles = assets.list(model.getResourceFolder()); }
		catch (IOException e) { Log.e("tag", e.getMessage()); }
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		super.dismiss();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(R.layout.widget_settings_fragment_layout, container, false);
		
		// Set title text
		Dialog dialog = getDialog();
		dialog.setTitle(R.string.widget_settings);
		
		// Design spinner
		designSpinner = (Spinner)rootView.findViewById(R.id.widget_design_select_spinner);
		designSpinner.setAdapter(new DesignSpinnerAdapter(this));

		// Let the component bind its own settings views
		model.bindView(this.rootView, getActivity(), this);

		// Set default selected design from model
		String selected = model.getDesignResourceURI();
		// Preselects the spinner entry whose file name equals the model's design; with no match,
		// the spinner stays at its default position.
		if (selected != null && selected != "")
		{
			for (int i = 0; i < designFiles.length; i++)
			{
				if (selected.equals(designFiles[i]))
				{
					designSpinner.setSelection(i);
					break;
				}
			}
		}
		
		// Accept button
		Button acceptButton = (Button)rootView.findViewById(R.id.button_accept);
		acceptButton.setOnClickListener(new AcceptClickListener(this));
		
		// The listener is attached after the preselection, and together with the initializing flag
		// this keeps the first selection event from resetting the design and rebuilding the rows
		// again.
		designSpinner.setOnItemSelectedListener(new DesignSelectedListener(this));

		rebuildSourceRows();

		return rootView;
	}

	final void rebuildSourceRows()
	{
		// Number of source rows the component needs
		final int cells = model.getCellCount();

		// Add rows to source list
		final LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		// Rows are removed and recreated on each call, and channelLabels is rebuilt alongside
		// them, so label i always belongs to row i.
		ViewGroup sourceContainer = ((ViewGroup)rootView.findViewById(R.id.component_source_select_rows_container));
		sourceContainer.removeAllViews();
		channelLabels = new ArrayList<TextView>(); // Clear out and start again collecting the labels

		for (int i = 0; i < cells; i++)
		{
			// Inflate one source row
			final ViewGroup row = (ViewGroup) layoutInflater.inflate(R.layout.component_settings_gauge_source_row_layout, null);
			// Collect the row's channel label and set its click callback
			final TextView channelLabel = (TextView)row.findViewById(R.id.gauge_source_channel);
			channelLabels.add(channelLabel);
			// Each row's listener carries its own index, which becomes selectedRow when the row is
			// clicked.
			row.setOnClickListener(new SourceRowClickListener(this, i));
			sourceContainer.addView(row);
		}

		channels = model.getVariables();
		// Pads the list with the component's primary variable for the main ECU definition until
		// there is one channel per cell; for example, three cells and one stored variable add two
		// entries.
		while (channels.size() < cells)
		{
			EcuDefinitionRegistry ecuProvider = ElleRenApplication.getProject().getECUDefinitionProvider();
			EcuSession session = ecuProvider.getMainDefinition();
			channels.add(model.getPrimaryVariable(session));
		}
		model.setVariables(channels);
		
		updateChannelLabels();
	}
	
	private void updateChannelLabels()
	{
		Iterator<GaugeBase> channelIter = channels.iterator();
		// Needs at least as many channels as labels, which the padding in rebuildSourceRows
		// ensures; any extra channels get no label.
		for (TextView channelLabel : channelLabels)
		{
			channelLabel.setText(channelIter.next().getDisplayName());
		}
	}

	@Override
	public final void onDismiss(DialogInterface di)
	{
		super.onDismiss(di);
	}
	
	@Override
	public void onPageChanged()
	{
		this.rebuildSourceRows();
	}

	@Override
	public void onChannelSelected(GaugeBase channelName)
	{
		// Info updated back in the model and the view updated
		channels.set(selectedRow, channelName);
		updateChannelLabels();
	}

}
