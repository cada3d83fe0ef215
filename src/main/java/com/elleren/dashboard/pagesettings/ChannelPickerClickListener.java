/*
 * Opens the second picking step: the clicked row's group name becomes the definition name and its
 * gauge name becomes the label filter of a ChannelCategoryDialog. The channel chosen there comes
 * back through a ChannelSelectedListener, which needs this listener to reach the picker's callback
 * and dismiss the picker.
 */
package com.elleren.dashboard.pagesettings;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

final class ChannelPickerClickListener implements AdapterView.OnItemClickListener
{
	private final GaugeListAdapter adapter;

	final ChannelPickerDialog picker;

	ChannelPickerClickListener(ChannelPickerDialog channelPickerDialog, GaugeListAdapter adapter)
	{
		picker = channelPickerDialog;
		this.adapter = adapter;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FragmentManager ft = picker.getSherlockActivity().getSupportFragmentManager();
		DialogFragment dialog = ChannelCategoryDialog.newInstance(adapter.getGroupName(position),
		                                           adapter.getGaugeName(position),
		                                           new ChannelSelectedListener(this));
		dialog.show(ft, "fragment_component_channel");
	}
}
