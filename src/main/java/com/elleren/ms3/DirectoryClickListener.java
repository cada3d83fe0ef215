/*
 * Turns a tap on a directory row into a file load for the entry at the same position; the helper
 * drops it unless its state allows.
 */
package com.elleren.ms3;

import android.view.View;
import android.widget.AdapterView;

final class DirectoryClickListener implements AdapterView.OnItemClickListener
{
	final SDCardTestActivity activity;
	DirectoryClickListener(SDCardTestActivity activity)
	{
		this.activity = activity;		
	}
	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long arg3)
	{
		activity.sdCardHelper.startFileLoad(position);
	}
}
