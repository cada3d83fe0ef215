/*
 * Handler that restarts the fragment's main action mode when it receives a what-2 message, with
 * the fragment as the callback; other message codes do nothing here.
 */
package com.elleren.dashboard;

import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;

final class ActionModeHandler extends Handler {
	final DashboardFragment fragment;
	ActionModeHandler(final DashboardFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		if (msg.what == 2) {
			fragment.actionMode = ((SherlockFragmentActivity)fragment.getActivity()).startActionMode(fragment);
		}
	}
	}
