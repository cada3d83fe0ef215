// Stand-in for Google Maps v1 (com.google.android.maps), which renders map tiles fetched from
// Google's servers. This view draws a plain background, projects latitude/longitude linearly onto
// it (see Projection) and draws its overlays on top; a one-finger drag pans it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = 0xFFE8E4D8;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private float lastX;
	private float lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The API key is ignored here; the real MapView needs a valid key to load its map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	/**
	 * At zoom level z the whole 360 degrees of longitude span 256 * 2^z pixels.
	 */
	static double pixelsPerMicroDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360e6;
	}

	double pixelsPerMicroDegree() {
		return pixelsPerMicroDegree(zoomLevel);
	}

	void setZoom(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		postInvalidate();
	}

	void setCenter(GeoPoint point) {
		centre = point;
		postInvalidate();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	/**
	 * The stand-in draws no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Only a one-finger drag pans here; the real MapView also zooms on a pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			double scale = pixelsPerMicroDegree();
			setCenter(new GeoPoint((int) (centre.getLatitudeE6() + (event.getY() - lastY) / scale),
					(int) (centre.getLongitudeE6() - (event.getX() - lastX) / scale)));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
