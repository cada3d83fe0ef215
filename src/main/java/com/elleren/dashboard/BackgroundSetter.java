package com.elleren.dashboard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 *  Runnable which sets the background of the dashboard container. Needs to run on the 
 *  UI thread.
 */
final class BackgroundSetter implements Runnable {
	final DashboardFragment fragment;
	private final Bitmap bitmap;

		BackgroundSetter(final DashboardFragment fragment, final Bitmap bitmap) {
			this.fragment = fragment;
			this.bitmap = bitmap;
		}
		
		/**
		 * Uses the container from onCreateView. Passing the activity's resources lets the drawable
		 * scale the bitmap for screen density.
		 */
		@Override
        public final void run() {
			//must be called from UI thread
			fragment.container.setBackgroundDrawable(new BitmapDrawable(fragment.getActivity().getResources(), bitmap));
		}
	}
