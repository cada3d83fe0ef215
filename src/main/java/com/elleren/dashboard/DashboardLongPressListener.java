/*
 * Gesture listener fed the fragment's touches before editing starts; a long press activates the
 * dashboard set and hands that press to the selection tracker.
 */
package com.elleren.dashboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DashboardLongPressListener extends GestureDetector.SimpleOnGestureListener {

	final DashboardFragment fragment;
	public DashboardLongPressListener(final DashboardFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onLongPress(final MotionEvent e) {
		fragment.dashboardSet.setActive(true);
		fragment.dashboardSelection.onTouch(e);
	}
}
