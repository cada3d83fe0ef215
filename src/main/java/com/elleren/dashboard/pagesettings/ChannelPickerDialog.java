/*
 * First step of channel picking: it lists the entries of a GaugeListAdapter built from the
 * project's ECU definition registry, and a click opens ChannelCategoryDialog for that entry. The
 * callback passed to newInstance receives the final channel, relayed by ChannelSelectedListener.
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

public final class ChannelPickerDialog extends SherlockDialogFragment
{
	ChannelCallback callback;

	public static ChannelPickerDialog newInstance(ChannelCallback callback)
	{
		ChannelPickerDialog frag = new ChannelPickerDialog();
		frag.callback = callback;
		return frag;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The callback is held in a plain field, so retaining the instance keeps it across a
		// configuration change.
		setRetainInstance(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListView groups = new ListView(this.getActivity());

		// Fill with available channels
		EcuDefinitionRegistry ecuProvider = ElleRenApplication.getProject().getECUDefinitionProvider();
		GaugeListAdapter adapter = new GaugeListAdapter(this.getActivity(), ecuProvider);
		groups.setAdapter(adapter);

		// Set click listener
		groups.setOnItemClickListener(new ChannelPickerClickListener(this, adapter));

		return groups;
	}
}
