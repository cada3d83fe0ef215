/*
 * Callbacks that ListenableMapView invokes on zoom, center and multi-touch changes.
 */
package com.elleren.location;

public interface MapListener {
	void onZoomChanged2();

	void onCenterChanged();

	void onMultiTouch();
}
