// Stand-in for Google Maps v1 (com.google.android.maps): a layer the map view draws over its
// background, once with shadow true and once with shadow false.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
