/*
 * Click handler for the category list: the clicked position is looked up in the same
 * FilteredChannelAdapter that fills the list, its gauge goes to the dialog's callback, and then
 * the dialog closes.
 */
package com.elleren.dashboard.pagesettings;

import android.view.View;
import android.widget.AdapterView;

final class ChannelCategoryClickListener implements AdapterView.OnItemClickListener
{
	final ChannelCategoryDialog dialog;
	private final FilteredChannelAdapter adapter;

	ChannelCategoryClickListener(ChannelCategoryDialog channelCategoryDialog, FilteredChannelAdapter adapter)
	{
		this.dialog = channelCategoryDialog;
		this.adapter = adapter;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		dialog.callback.onChannelSelected(adapter.getChannel(position));
		dialog.dismiss();
	}
}
