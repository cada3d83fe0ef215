/*
 * When the status row's info button is clicked, it opens the list of INI parse errors through the
 * adapter's fragment.
 */
package com.elleren.fragment;

import android.view.View;

final class IniErrorsClickListener implements View.OnClickListener {
	
	private final StatusPageAdapter adapter;

	IniErrorsClickListener(StatusPageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
		adapter.fragment.showIniErrors();
	}
}
