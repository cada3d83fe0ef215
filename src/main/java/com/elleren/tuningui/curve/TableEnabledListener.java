package com.elleren.tuningui.curve;

import android.util.Log;

import com.elleren.dialog2.StateListener;

final class TableEnabledListener implements StateListener
{
	final TableEditorFragment owner;

	TableEnabledListener(final TableEditorFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onChanged(final boolean isEnabled)
	{
		Log.d("TableEditorFragment", "table enabled: " + isEnabled);
		// Keeps the flag and the grey rendering in step. Editability follows through
		// isEditEnabled().
		owner.tableDisabled = !isEnabled;
		owner.tableEditView.setGrayscale(owner.tableDisabled);
	}
}
