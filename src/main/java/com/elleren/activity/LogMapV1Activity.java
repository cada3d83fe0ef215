/*
 * Draws a log file's GPS track as a red path over a Maps v1 MapView and moves a cursor along it as
 * the hosting log viewer reports positions. onCreate loads the log and finds the Latitude and
 * Longitude columns; when both exist, loadPoints reads every fix into points and records the
 * track's bounds in microdegrees. buildPath projects the points to screen pixels and is rerun on
 * centre changes and multitouch, while zoom changes are deferred through MapRefreshHandler. The
 * parent activity must be an ObservableDataSource; its onValueChanged calls read one row and
 * either animate the map or just redraw it.
 */
package com.elleren.activity;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dtadroid.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Projection;
import com.elleren.datalog.LogManager;
import com.elleren.location.ListenableMapView;
import com.elleren.location.MapListener;
import com.elleren.widget.ObservableDataSource;
import com.elleren.widget.ScatterDataListener;

import java.util.ArrayList;

public class LogMapV1Activity extends MapActivity implements MapListener, ScatterDataListener {

	Projection projection;

	Paint paint;
	Path path;

	private ArrayList<GeoPoint> points;
	private boolean hasGpsData;
	private int gpsLatIndex;
	private int gpsLonIndex;

	/**
	 * Minimums start at Integer.MAX_VALUE and maximums at Integer.MIN_VALUE, so the first point
	 * replaces all four; with no points they keep these extremes.
	 */
	int minLatE6 = Integer.MAX_VALUE;
	int maxLatE6 = Integer.MIN_VALUE;
	int minLonE6 = Integer.MAX_VALUE;
	int maxLonE6 = Integer.MIN_VALUE;

	// Event tracking
	boolean zoomRequested = false;

	/**
	 * The array is static, so every instance shares it, and each onCreate overwrites both entries.
	 */
	private final static int[] gpsIndices = new int[2];
	private double[][] logValues;

	LogManager logReader;
	private String logFileName;
	private int cursorPosition = -1;
	GeoPoint cursorPoint;

	ListenableMapView mapView;
	MapController mapController;

	private Handler handler;

	/**
	 * The handler binds to the looper of the thread that constructs the activity.
	 */
	public LogMapV1Activity() {
		super();
		handler = new MapRefreshHandler(this);
	}

	static void requestZoom(LogMapV1Activity activity) {
		activity.zoomRequested = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_main);

		paint = new Paint();
		paint.setDither(true);
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);

		// Indexed by log column, then by row within the read buffer.
		logValues = new double[250][64];

		mapView = (ListenableMapView) findViewById(R.id.mapview);

		mapController = mapView.getController();
		mapView.setBuiltInZoomControls(true);

		projection = mapView.getProjection();

		logFileName = getIntent().getExtras().getString("logFileName");

		logReader = new LogManager();
		logReader.loadLogFile(logFileName);

		gpsLatIndex = logReader.indexOf("Latitude");
		gpsLonIndex = logReader.indexOf("Longitude");

		gpsIndices[0] = gpsLatIndex;
		gpsIndices[1] = gpsLonIndex;

		// indexOf gives -1 for a missing column; both columns are needed for the track.
		if (gpsLatIndex != -1 && gpsLonIndex != -1) {
			hasGpsData = true;
			mapView.setListener(this);

			mapView.getOverlays().add(new LogMapOverlay(this));
			loadPoints();

			try {
				// The activity must be embedded in a parent that implements ObservableDataSource;
				// otherwise the cast failure is rethrown with a message naming the parent.
				final ObservableDataSource dataSource = (ObservableDataSource) getParent();
				dataSource.addListener(this);
			} catch (ClassCastException e) {
				throw new ClassCastException(getParent().toString()
						+ " must implement ILogViewerListener.");
			}
		} else {
			hasGpsData = false;
			Toast.makeText(this,
					R.string.log_does_not_have_gps_data,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	// Reads the whole GPS track from the log and records its bounds.
	private void loadPoints() {

		points = new ArrayList<GeoPoint>();

		// Reads 64 rows per page from offset, looping while a page comes back full; for example,
		// 150 rows read as 64, 64 and 22, and exactly 128 rows end with an empty third read.
		int offset = 0;
		int valuesReadCount;
		do {

			// Read the data
			logReader.setPage(offset);
			valuesReadCount = logReader.readValues(gpsIndices, logValues, 64);

			// Iterate over the buffer
			for (int j = 0; j < valuesReadCount; j++) {

				// Rows where both latitude and longitude are zero count as no fix and are skipped.
				if (logValues[gpsLonIndex][j] != 0 || logValues[gpsLatIndex][j] != 0) {
					// Degrees are scaled by 1E6 and truncated toward zero; for example, 51.5074
					// becomes 51507400.
					final GeoPoint next = new GeoPoint((int) (logValues[gpsLatIndex][j] * 1E6),
							(int) (logValues[gpsLonIndex][j] * 1E6));

					// To avoid duplication.
					if (points.size() == 0 || !points.get(points.size() - 1).equals(next)) {

						points.add(next);

						// The bounds grow only with points that are actually added, so skipped
						// duplicates and zero rows never affect them.
						maxLatE6 = Math.max((int) (logValues[gpsLatIndex][j] * 1E6),
								maxLatE6);
						minLatE6 = Math.min((int) (logValues[gpsLatIndex][j] * 1E6),
								minLatE6);
						maxLonE6 = Math.max((int) (logValues[gpsLonIndex][j] * 1E6),
								maxLonE6);
						minLonE6 = Math.min((int) (logValues[gpsLonIndex][j] * 1E6),
								minLonE6);
					}
				}
			}

			offset += valuesReadCount;

		} while (valuesReadCount == 64);
	}

	/**
	 * Rebuilds the path from scratch against the current projection, so it has to be called again
	 * whenever the map moves or zooms.
	 */
	final void buildPath() {

		path = new Path();
		final Point tmp = new Point();
		final Point lastPoint = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

		boolean first = true;
		for (final GeoPoint next : points) {
			projection.toPixels(next, tmp);
			if (first) {
				path.moveTo(tmp.x, tmp.y);
				first = false;
			} else {
				// A later point that projects to the same pixel as the previously recorded point
				// adds no segment.
				if (tmp.x != lastPoint.x || tmp.y != lastPoint.y) {
					path.lineTo(tmp.x, tmp.y);
				}

				lastPoint.x = tmp.x;
				lastPoint.y = tmp.y;
			}
		}
	}

	// Zooms and centres the map on the bounds of the loaded track.
	static void zoomToTrack(LogMapV1Activity activity) {
		// The span is the track's extent; for example, latitudes 51.0 to 51.2 give a span of
		// 200000 and a centre of 51100000.
		activity.mapController.zoomToSpan(Math.abs(activity.maxLatE6 - activity.minLatE6),
				Math.abs(activity.maxLonE6 - activity.minLonE6));
		activity.mapController.animateTo(new GeoPoint((activity.maxLatE6 + activity.minLatE6) / 2,
				(activity.maxLonE6 + activity.minLonE6) / 2));
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// ScatterDataListener implementation is next. Selections made in the log
	// viewer move the cursor in the map view.
	//
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public final void onSeriesChanged(final ObservableDataSource dataSource) {

		// Nothing to do.

	}

	@Override
	public final void onValueChanged(final int newPosition) {
		// Returns without locking when the position is unchanged or the log has no GPS columns.
		if (this.cursorPosition == newPosition || !hasGpsData) {
			return;
		}

		// Serialises cursor reads, which share setPage and the logValues buffer on logReader.
		synchronized (logReader) {

			this.cursorPosition = newPosition;

			Log.d("LogMapActivity", "setCursorPosition " + newPosition);
			// The position is recorded even when it is 0, but no row is read for position 0.
			if (logReader != null && newPosition > 0) {

				logReader.setPage(newPosition);
				// Reads a single row, so the values land in column 0 of the buffer.
				if (logReader.readValues(gpsIndices, logValues, 1) > 0) {

					cursorPoint = new GeoPoint(
							(int) (logValues[gpsLatIndex][0] * 1E6),
							(int) (logValues[gpsLonIndex][0] * 1E6));

					// An off-screen cursor makes the map animate on the UI thread; otherwise
					// postInvalidate requests a redraw, which is allowed from any thread.
					if (!mapView.isPointVisible(cursorPoint)) {
						this.runOnUiThread(new AnimateRunnable(this));
					} else {
						mapView.postInvalidate();
					}

				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// MapListener implementation is next. This is the listener for events in
	// the map view.
	//
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public final void onZoomChanged2() {
		Log.d("LogMapActivity", "onZoomChanged()");
		// A zoom gesture triggers a burst of events, so the redraw of the
		// overlay is delayed until the event stream calms down.

		handler.sendEmptyMessageDelayed(0, 200);
		// Each zoom event queues two messages with what 0, at 200 ms and 750 ms.
		handler.sendEmptyMessageDelayed(0, 750);
	}

	@Override
	public final void onCenterChanged() {
		// The path is rebuilt for the new view before the redraw is requested.
		buildPath();
		mapView.invalidate();
	}

	@Override
	public final void onMultiTouch() {
		buildPath();
		mapView.invalidate();
	}
}
