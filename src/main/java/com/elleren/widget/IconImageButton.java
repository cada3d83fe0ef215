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
			// The icon bounds are the view's own box less the padding, from 0: ImageView.onDraw
			// already shifts the canvas by the left and top padding. For example, width 48 with
			// padding 4 gives 0..40, drawn at 4..44.
			drawable.setBounds(0, 0, right - left - getPaddingLeft() - getPaddingRight(), bottom - top - getPaddingTop() - getPaddingBottom());
		}

	}

}
