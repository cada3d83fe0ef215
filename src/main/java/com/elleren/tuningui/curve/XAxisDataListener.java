/*
 * Stores the x-axis variable's new value as the editor's target; updateInterpolation later moves
 * the cursor there.
 */
package com.elleren.tuningui.curve;

import com.elleren.h.model.ValueObserver;

final class XAxisDataListener implements ValueObserver
{
	final TableEditorFragment owner;

	XAxisDataListener(final TableEditorFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onValueChanged()
	{
		owner.targetX = owner.table.getXAxis().getValue();
	}
}
