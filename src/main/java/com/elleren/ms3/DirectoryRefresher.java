/*
 * Posted to the UI thread so the list adapter re-reads the helper's entries there.
 */
package com.elleren.ms3;

final class DirectoryRefresher implements Runnable
{
	final SDCardTestActivity activity;
	DirectoryRefresher(SDCardTestActivity activity)
	{
		this.activity = activity;
	}
		
	@Override
	public final void run()
	{
		activity.directoryAdapter.notifyDataSetChanged();
	}
}
