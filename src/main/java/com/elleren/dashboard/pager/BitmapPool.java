package com.elleren.dashboard.pager;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Shares a small fixed set of page-sized bitmaps between dashboard pages.
 */
public class BitmapPool {

	/**
	 * Two slots, shared statically by every page.
	 */
	static PoolEntry[] slots = new PoolEntry[2];
	private final static String TAG = BitmapPool.class.getName();

	public static Bitmap obtain(PageRenderer page, int width, int height) {
		/**
		 * Check if page is already assigned
		 */
		for (int i = 0; i < slots.length; ++i) {
			// Reuse happens only when the same page asks for the same size. A size change falls
			// through to recycling or creation.
			if ( (slots[i] != null) && (slots[i].getPage() == page) && ( width == slots[i].getBitmap().getWidth() ) && (height == slots[i].getBitmap().getHeight() ) ) {
				Log.d(BitmapPool.TAG, "Returning current assingment at index " + String.valueOf(i));

				return slots[i].getBitmap();
			}
		}

		/**
		 * Look for a slot recycle that is 2 or more pages away from requester
		 */
		int slot = 0;
		PoolEntry poolEntry = null;

		for (int i = 0; i < slots.length; ++i) {
			// Only a slot whose page is at least two positions away is taken, so an adjacent page
			// keeps its bitmap.
			if ( (slots[i] != null) && (Math.abs( slots[i].getPage().getPageIndex() - page.getPageIndex() ) > 1) ) {
				poolEntry = slots[i];
				slot = i;
				break;
			}
		}

		if (poolEntry != null) {
			Log.d(BitmapPool.TAG, "Recycling for index " + String.valueOf(slot));

			// The previous owner drops its reference, so its next draw obtains and re-renders a
			// bitmap.
			poolEntry.getPage().releaseBitmap();
			poolEntry.setPage(page);

			// The old bitmap is kept unless the requested size differs.
			if ( (poolEntry.getBitmap().getWidth() != width) || (poolEntry.getBitmap().getHeight() != height) ) {
				Log.d(BitmapPool.TAG, String.format("Dimensions have changed to %d x %d for index %d", width, height, slot));

				poolEntry.getBitmap().recycle();
				poolEntry.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			}

			return poolEntry.getBitmap();
		} else {
			/**
			 * Find an empty slot, or fall back to the last one
			 */
			for (int i = 0; i < slots.length; ++i) {
				// If no slot is empty, slot ends on the last index and that entry is replaced.
				slot = i;
				if (slots[i] == null) {
					break;
				}
			}
			Log.d(BitmapPool.TAG, "Creating index " + String.valueOf(slot));

			final Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			slots[ slot ] = new PoolEntry(page, newBitmap );

			return newBitmap;
		}

	}

}
