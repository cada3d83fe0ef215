/*
 * Holds one BitmapPool slot: a bitmap and the PageRenderer currently owning it. BitmapPool
 * reassigns both when it recycles the slot for another page.
 */
package com.elleren.dashboard.pager;

import android.graphics.Bitmap;

final class PoolEntry {
	private PageRenderer page;
	private Bitmap bitmap;

	public PoolEntry(PageRenderer page, Bitmap bitmap) {
		this.page = page;
		this.bitmap = bitmap;
	}

	public final PageRenderer getPage() {
		return this.page;
	}

	public final void setPage(PageRenderer page) {
		this.page = page;
	}

	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
