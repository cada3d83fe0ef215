/*
 * Carries one status string to the UI thread and sets it on the activity's status view.
 */
package com.elleren.ms3;

final class StatusTextUpdater implements Runnable
{
	final SDCardTestActivity activity;
	private final String statusText;
	StatusTextUpdater(SDCardTestActivity activity, String statusText)
	{
		this.activity = activity;
		this.statusText = statusText;
	}

	@Override
	public final void run()
	{
		activity.statusView.setText(statusText);
	}
}
