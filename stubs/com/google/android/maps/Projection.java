// Stand-in for Google Maps v1 (com.google.android.maps): turns a GeoPoint into view pixels with
// the map view's linear (equirectangular) projection at its current centre and zoom.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Only toPixels is offered here; the real Projection also maps pixels back through fromPixels.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = mapView.pixelsPerMicroDegree();
		GeoPoint centre = mapView.getMapCenter();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - (double) centre.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.getLatitudeE6() - (double) centre.getLatitudeE6()) * scale);
		return out;
	}
}
