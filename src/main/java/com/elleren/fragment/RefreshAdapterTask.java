/*
 * Runs on the UI thread and makes the status list rebuild all its rows from current data.
 */
package com.elleren.fragment;

final class RefreshAdapterTask implements Runnable {
	
	private final StatusPageFragment fragment;

	RefreshAdapterTask(StatusPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		((StatusPageAdapter) fragment.listView.getAdapter()).notifyDataSetChanged();
	}
}
