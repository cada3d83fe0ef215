/*
 * A MapView that reports zoom changes, center changes and multi-finger touches to one optional
 * MapListener. Changes are detected after each draw by comparing against the last reported zoom
 * and center.
 */
package com.elleren.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ListenableMapView extends MapView {

	MapListener listener;

	int lastZoom = -1;
	/**
	 * The center starts at an out-of-range point, so the first draw with a listener set reports a
	 * center change. A lastZoom of -1 does the same for zoom.
	 */
	GeoPoint lastCenter = new GeoPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);

	public ListenableMapView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	public ListenableMapView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListenableMapView(final Context context, final String apiKey) {
		super(context, apiKey);
	}

	public final void setListener(final MapListener listener) {
		this.listener = listener;
	}

	@Override
	public void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		if (listener != null) {
			if (getZoomLevel() != lastZoom) {
				listener.onZoomChanged2();
				lastZoom = getZoomLevel();
			}

			if (!getMapCenter().equals(lastCenter)) {
				listener.onCenterChanged();
				lastCenter = getMapCenter();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This fires before the map handles the event, on every event with more than one pointer,
		// not once per gesture.
		if (listener != null && ev.getPointerCount() > 1) {
			listener.onMultiTouch();
		}

		return super.onTouchEvent(ev);
	}

	public final boolean isPointVisible(GeoPoint gp) {

		Rect viewport = new Rect();
		Point pt = new Point();

		getProjection().toPixels(gp, pt);

		getDrawingRect(viewport);

		return viewport.contains(pt.x, pt.y);
	}
}
