/*
 * ListView that keeps the checked row in view. setItemChecked builds a separate copy of that row's
 * view from the adapter and lays it out, and dispatchDraw paints the copy over the list's top or
 * bottom edge while the real row is at or beyond that edge. Unchecking discards the copy.
 */
package com.elleren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class StickySelectedItemListView extends ListView {
	private int checkedPosition = INVALID_POSITION;
	private View stickyView = null;

	public StickySelectedItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickySelectedItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Drawn when the checked position is at or above the first visible row, or at or below the
		// last visible one.
		if (stickyView != null && (getFirstVisiblePosition() >= checkedPosition || getLastVisiblePosition() <= checkedPosition)) {
			// Drawn only when the rows, taken at the copy's height, overflow the list: 5 children
			// of 60 px in a 280 px list give 300 > 280.
			if ((stickyView.getHeight() * getChildCount()) > getHeight()) {
				canvas.save();

				int offset = 0;
				// Pinned to the bottom edge when the row is at or below the last visible one;
				// otherwise it stays at the top.
				if (getLastVisiblePosition() <= checkedPosition) {
					offset = getHeight() - stickyView.getHeight();
				}

				canvas.translate(getPaddingLeft(), offset);
				canvas.clipRect(0, 0, getWidth(), stickyView.getHeight());

				stickyView.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	protected void onScrollChanged(int newHorizontal, int band, int oldHorizontal, int oldVertical){
		super.onScrollChanged(newHorizontal, band, oldHorizontal, oldVertical);
	}


	@Override
	public void setItemChecked(int position, boolean value) {
		super.setItemChecked(position, value);

		// The old stickyView is passed as convertView, so the adapter may reuse it.
		if(value) {
			/*
			 * Remember the position which is checked.
			 */
			checkedPosition = position;

			/*
			 * Get the View to use as a sticky view.
			 */
			stickyView = getAdapter().getView(position, stickyView, this);

			/* Measure and layout the stickyView for drawing later */
			int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
			// The copy's height is capped at 999 px.
			int heightSpec = View.MeasureSpec.makeMeasureSpec(999, View.MeasureSpec.AT_MOST);
			stickyView.measure(widthSpec, heightSpec);
			// The copy is laid out with its measured height.
			stickyView.layout(getLeft() + getPaddingLeft(), 0, getRight() - getPaddingRight(), stickyView.getMeasuredHeight());

		} else {
			checkedPosition = INVALID_POSITION;
			stickyView = null;
		}
	}
}
