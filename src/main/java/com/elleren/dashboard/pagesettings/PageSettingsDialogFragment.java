/*
 * Shows the current page's settings menu as a list dialog, with one PageSettingsClickListener
 * handling every choice. onAttach takes the host from the activity, and onCreateDialog asks the
 * host's dashboard set how many pages exist. With one page or fewer, the delete choice is left
 * out. The dialog dismisses itself whenever it is paused.
 */
package com.elleren.dashboard.pagesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elleren.dashboard.DashboardEditorListener;

public final class PageSettingsDialogFragment extends SherlockDialogFragment {
	
	/**
	 * Set in onAttach; the click listeners reach it through their fragment field.
	 */
	DashboardEditorListener host;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public final void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {
			// The host activity must implement DashboardEditorListener. The rethrown
			// exception names the offending activity.
			this.host = (DashboardEditorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DashboardEditorListener");
		}
		
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final CharSequence[] items = { "Change background", "Add new page", "Delete current page" };
		
		// If there is only one page left, remove the delete option:
		CharSequence[] itemsToShow = items;
		// Copying the first two items keeps "Change background" and "Add new page" and drops the
		// delete option.
		if (host.getDashboardSet().getPages().size() <= 1) {
			itemsToShow = new CharSequence[2];
			System.arraycopy(items, 0, itemsToShow, 0, 2);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Current page settings");
		builder.setItems(itemsToShow, new PageSettingsClickListener(this));
		return builder.create();
	
	}
	
	@Override
	public final void onPause() {
		
		super.onPause();
		// Dismissing on pause keeps the menu from staying open once the screen is paused.
		super.dismiss();
		
	}
	
}
