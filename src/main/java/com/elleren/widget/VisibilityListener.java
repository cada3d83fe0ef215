/*
 * Callbacks from LinearLayoutWithVisibilityListener when it becomes visible or gone.
 */
package com.elleren.widget;

public interface VisibilityListener {
	public void onShow();

	public void onHide();
}
