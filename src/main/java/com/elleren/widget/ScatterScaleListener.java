package com.elleren.widget;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of the scatter plot, from 1 to 20 times, about the pinch's focus.
 */
final class ScatterScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	final ScatterGraphSurfaceView owner;

	ScatterScaleListener(ScatterGraphSurfaceView owner, byte ignored) {
		this.owner = owner;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		float scale = Math.max(1f, Math.min(owner.scale * detector.getScaleFactor(), 20f));
		float factor = scale / owner.scale;
		// Keeps the point under the focus where it is.
		owner.panX = detector.getFocusX() - (detector.getFocusX() - owner.panX) * factor;
		owner.panY = detector.getFocusY() - (detector.getFocusY() - owner.panY) * factor;
		owner.scale = scale;
		owner.redraw = true;
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}
}
