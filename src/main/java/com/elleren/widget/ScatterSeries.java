package com.elleren.widget;

/**
 * One log column plotted by a ScatterGraphSurfaceView, with the range logged for it: x holds the
 * column's lowest value and y its highest.
 */
final class ScatterSeries {

	final ScatterGraphSurfaceView owner;
	final int column;
	final String name;
	float x;
	float y;

	ScatterSeries(ScatterGraphSurfaceView owner, int column, String name) {
		this.owner = owner;
		this.column = column;
		this.name = name;
	}

	/**
	 * Reads the column's range from the owner's log.
	 */
	void update() {
		x = owner.dataSource.getLowValue(column);
		y = owner.dataSource.getHighValue(column);
	}
}
