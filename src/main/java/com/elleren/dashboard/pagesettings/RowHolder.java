/*
 * Title view cached in a row's tag by FilteredChannelAdapter.
 */
package com.elleren.dashboard.pagesettings;

import android.widget.TextView;

public final class RowHolder
{
	public TextView titleView;
}
