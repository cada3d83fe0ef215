/*
 * Callbacks that DashboardEditor.setActive fires on entering and leaving edit mode.
 */
package com.elleren.dashboard.editor;

public interface DashboardEditorListener {
	
	public void onEditStarted();
	
	public void onEditFinished();
}
