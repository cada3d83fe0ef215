/*
 * On any table update, has the editor recompute its cursor interpolation, picking up pending axis
 * targets.
 */
package com.elleren.tuningui.curve;

import com.elleren.h.model.ValueObserver;

final class TableDataListener implements ValueObserver
{
	final TableEditorFragment owner;

	TableDataListener(final TableEditorFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onValueChanged()
	{
		owner.updateInterpolation();
	}
}
