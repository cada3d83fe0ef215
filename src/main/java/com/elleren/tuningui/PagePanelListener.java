/*
 * Callbacks the tuning activity sends to each registered panel.
 */
package com.elleren.tuningui;

public interface PagePanelListener {

	void updateState();

	void burn();

	void refresh();

	void undo();

}
