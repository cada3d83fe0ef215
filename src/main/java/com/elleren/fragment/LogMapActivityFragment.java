/*
 * Embeds the log map activity inside a fragment: the activity is run through a
 * LocalActivityManager, and its window decor view is returned as the fragment's view. The log file
 * name given to newInstance is passed on as an intent extra. The fragment forwards its resume,
 * pause, stop and destroy callbacks to the manager, so the embedded activity follows them. The
 * manager's state is saved under its own bundle key.
 */
package com.elleren.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragment;
import com.elleren.activity.LogMapV1Activity;

public final class LogMapActivityFragment extends SherlockFragment {
	
	private LocalActivityManager activityManager;
	
	public static LogMapActivityFragment newInstance(String logFileName) {
		LogMapActivityFragment scatterPlot = new LogMapActivityFragment();
		
		Bundle args = new Bundle();
		args.putString("logFileName", logFileName);
		scatterPlot.setArguments(args);

		return scatterPlot;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the embedded activity state saved in onSaveInstanceState; on a first creation
		// there is none, so null is passed.
		final Bundle b = savedInstanceState != null ? savedInstanceState.getBundle("localActivityManagerState") : null;
		// true runs the manager in single mode, so only one embedded activity is active at a time.
		activityManager = new LocalActivityManager(this.getActivity(), true);
		activityManager.dispatchCreate(b);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Intent i = new Intent(getActivity(), LogMapV1Activity.class);
		i.putExtra("logFileName", getArguments().getString("logFileName"));
		final Window w = activityManager.startActivity("tag", i);
		final View wd = w.getDecorView();
		wd.setVisibility(View.VISIBLE);
		// The decor view is made focusable in touch mode and lets its children take focus first,
		// so the embedded activity's widgets get touch and key focus.
		wd.setFocusableInTouchMode(true);
		((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		return wd;
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBundle("localActivityManagerState", activityManager.saveInstanceState());
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		activityManager.dispatchResume();
	}
	
	@Override 
	public final void onPause()
	{
		super.onPause();
		// isFinishing tells the manager whether the embedded activity should finish as well.
		activityManager.dispatchPause(getActivity().isFinishing());
	}
	
	@Override
	public final void onStop()
	{
		super.onStop();
		activityManager.dispatchStop();
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		activityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
