/*
 * Callback interface whose one method, onPageChanged, reports a page change.
 */
package com.elleren.dashboard.pagesettings;

public interface PageUpdateListener {
	
	public void onPageChanged();
	
}
