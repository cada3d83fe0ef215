/*
 * Callback that BackButtonInterceptEditText invokes after dispatching a back key press.
 */
package com.elleren.widget;

public interface BackPressListener {
	public void onBack();
}
