/*
 * Stores the y-axis variable's new value as the editor's target; updateInterpolation later moves
 * the cursor there.
 */
package com.elleren.tuningui.curve;

import com.elleren.h.model.ValueObserver;

final class YAxisDataListener implements ValueObserver
{
	final TableEditorFragment owner;

	YAxisDataListener(final TableEditorFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onValueChanged()
	{
		owner.targetY = owner.table.getYAxis().getValue();
	}
}
