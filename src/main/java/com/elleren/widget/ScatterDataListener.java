/*
 * Notified when a value index changes or the data source changes.
 */
package com.elleren.widget;

public interface ScatterDataListener {
	public void onValueChanged(int index);

	public void onSeriesChanged(ObservableDataSource data);
}
