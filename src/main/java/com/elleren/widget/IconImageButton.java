package com.elleren.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * {@link ImageButton} which allows for adding padding around the icon.
 */
public class IconImageButton extends ImageButton {

	public IconImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		Drawable drawable = getDrawable();
		if (drawable != null) {
			// The icon bounds are the layout box shrunk by the padding on each side. For example,
			// left 10 with left padding 4 starts the icon at 14.
			drawable.setBounds(left + getPaddingLeft(), top + getPaddingTop(), right - getPaddingRight(), bottom - getPaddingBottom());
		}

	}

}
