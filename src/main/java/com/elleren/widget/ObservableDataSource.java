package com.elleren.widget;

/**
 * A source that ScatterDataListeners register with, and that is told of index changes.
 */
public interface ObservableDataSource {
		public void notifyIndexChanged(int index);

		public void addListener(ScatterDataListener scatterFragment);

		/**
		 * The listener is handed this source, to which it then reports its cursor moves.
		 */
		public void addCursorSource(ScatterDataListener scatterFragment);
}
