/*
 * Second step of channel picking: it lists the gauges of one ECU definition whose label matches a
 * filter and reports a click to the supplied callback. newInstance stores the callback and both
 * strings directly in fields, and onCreateView builds a FilteredChannelAdapter from them, so they
 * must be set before the view is created.
 */
package com.elleren.dashboard.pagesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elleren.ElleRenApplication;
import com.elleren.h.lookup.EcuDefinitionRegistry;

public final class ChannelCategoryDialog extends SherlockDialogFragment
{
	ChannelCallback callback;

	private String ecuName;
	private String categoryFilter;

	public static ChannelCategoryDialog newInstance(String providerName, String secondLevelName, ChannelCallback callback)
	{
		ChannelCategoryDialog dialog = new ChannelCategoryDialog();
		// Supply input arguments
		dialog.callback = callback;
		dialog.ecuName = providerName;
		dialog.categoryFilter = secondLevelName;
		return dialog;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The values live in plain fields, not in fragment arguments, so the instance is retained
		// to keep them across a configuration change.
		this.setRetainInstance(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListView groups = new ListView(this.getActivity());

		// Fill with available channels
		EcuDefinitionRegistry ecuProvider = ElleRenApplication.getProject().getECUDefinitionProvider();
		FilteredChannelAdapter adapter = new FilteredChannelAdapter(this.getActivity(), ecuProvider, ecuName, categoryFilter);
		groups.setAdapter(adapter);

		// Set click listener
		groups.setOnItemClickListener(new ChannelCategoryClickListener(this, adapter));

		return groups;
	}
}
