/*
 * Relays a channel chosen in the category dialog to the picker dialog's own callback, then
 * dismisses the picker so both steps close.
 */
package com.elleren.dashboard.pagesettings;

import com.elleren.gauge.GaugeBase;

final class ChannelSelectedListener implements ChannelCallback
{
	final ChannelPickerClickListener picker;

	ChannelSelectedListener(ChannelPickerClickListener channelPickerClickListener)
	{
		this.picker = channelPickerClickListener;
	}

	public void onChannelSelected(GaugeBase channelName)
	{
		picker.picker.callback.onChannelSelected(channelName);

		picker.picker.dismiss();
	}
}
