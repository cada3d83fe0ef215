/*
 * Wraps one gauge in FilteredChannelAdapter's list and keeps a reference to that adapter.
 */
package com.elleren.dashboard.pagesettings;

import com.elleren.gauge.GaugeBase;

final class ChannelItem
{
	final FilteredChannelAdapter owner;

	GaugeBase channel;

	ChannelItem(FilteredChannelAdapter owner)
	{
		this.owner = owner;
	}

}
