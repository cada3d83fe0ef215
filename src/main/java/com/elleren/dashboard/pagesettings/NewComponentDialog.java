/*
 * Offers a list of component types to add. Only "Gauge" is listed, so a choice reaches
 * ComponentTypeClickListener as index 0.
 */
package com.elleren.dashboard.pagesettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

public final class NewComponentDialog extends SherlockDialogFragment
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ArrayList<CharSequence> items = new ArrayList();
		items.add("Gauge");
		
		CharSequence[] choices = items.toArray(new CharSequence[items.size()]);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("New component");
		dialogBuilder.setItems(choices, new ComponentTypeClickListener(this));
		return dialogBuilder.create();
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		// Dismissing on pause keeps the choice list from reappearing after the host activity
		// pauses.
		super.dismiss();
	}
}
