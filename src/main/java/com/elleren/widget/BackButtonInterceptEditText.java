package com.elleren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText which listens for the back key and notifies a listener directly.
 */
public class BackButtonInterceptEditText extends EditText {

	private BackPressListener backListener;

	public BackButtonInterceptEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackButtonInterceptEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackButtonInterceptEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back key events, both down and up, are sent to this view and reported to the listener
		// before the input method sees them. Returning false still lets the input method handle
		// them too.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			/* Dispatch the back key press before notifying the listener */
			this.dispatchKeyEvent(event);

			if (backListener != null) {
				backListener.onBack();
			}

			return false;
		}
		
		return super.onKeyPreIme(keyCode, event);
	}

	public final void setBackListener(BackPressListener backListener) {
		this.backListener = backListener;
	}

}
