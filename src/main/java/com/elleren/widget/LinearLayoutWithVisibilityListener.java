/*
 * LinearLayout that reports its own visibility changes to a single VisibilityListener, calling
 * onShow for VISIBLE and onHide for GONE before the change is applied.
 */
package com.elleren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} which can listen for its visibility changing.
 */
@SuppressLint("NewApi")
public class LinearLayoutWithVisibilityListener extends LinearLayout {

	private VisibilityListener listener;

	public LinearLayoutWithVisibilityListener(Context context) {
		super(context);
	}

	public LinearLayoutWithVisibilityListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutWithVisibilityListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setVisibilityListener(VisibilityListener listener) {
		this.listener = listener;
	}

	/**
	 * Override the visibility setter so we can listen for when the view state
	 * changes.
	 */
	@Override
	public void setVisibility(int visibility) {
		// Fires only on an actual change. INVISIBLE notifies nothing, so going from VISIBLE to
		// INVISIBLE is silent, while going from INVISIBLE to GONE calls onHide.
		if (listener != null && getVisibility() != visibility) {
			switch (visibility) {
			case View.VISIBLE:
				listener.onShow();
				break;

			case View.INVISIBLE:
				break;

			case View.GONE:
				listener.onHide();
				break;
			}
		}

		// The listener runs before this call, so getVisibility inside the listener still returns
		// the old value.
		super.setVisibility(visibility);
	}
}
