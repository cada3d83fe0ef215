/*
 * Callback through which a picker dialog reports the chosen channel gauge.
 */
package com.elleren.dashboard.pagesettings;

import com.elleren.gauge.GaugeBase;

public interface ChannelCallback
{
	public abstract void onChannelSelected(GaugeBase gaugeBase);
}
