// Stand-in for Google Maps v1 (com.google.android.maps): moves and zooms its map view.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Picks the closest zoom level at which both spans fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (latSpanE6 * MapView.pixelsPerMicroDegree(zoom) > mapView.getHeight()
				|| lonSpanE6 * MapView.pixelsPerMicroDegree(zoom) > mapView.getWidth())) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}

	/**
	 * Centres the map on the point at once.
	 */
	public void animateTo(GeoPoint point) {
		// The real MapController scrolls to the point with an animation.
		mapView.setCenter(point);
	}
}
