/*
 * Hosts a graph view of a log file and can scroll it continuously. The graph is created in
 * onCreate and returned as the fragment's view. toggleSweep starts or cancels a task that scrolls
 * the graph every 10 ms on a one-thread scheduler. sweepUp and sweepDown jump the graph by 500 at
 * once, or during a sweep they set the step that the next tick applies before it falls back to 1.
 * The scheduler is shut down in onDestroy.
 */
package com.elleren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.elleren.widget.GraphSurfaceView;
import com.elleren.widget.ObservableDataSource;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GraphFragment extends SherlockFragment {
	
	GraphSurfaceView graph;
	private ScheduledFuture<?> sweepFuture;
	/**
	 * A single thread means sweep ticks run one after another. The step field is written by the
	 * caller's thread and read by this thread.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	
	/**
	 * Scroll step applied on each sweep tick; set to +/-500 while sweeping
	 * and reset to 1 after each tick.
	 */
	int step = 1;

	public static GraphFragment newInstance(String logFileName) {
		GraphFragment graph = new GraphFragment();
		
		Bundle args = new Bundle();
		args.putString("logFileName", logFileName);
		graph.setArguments(args);

		return graph;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		graph = new GraphSurfaceView(getActivity());
		String logFileName = getArguments().getString("logFileName");
		if (logFileName != null) {
			// A null file name leaves the graph with no log opened.
			graph.openLogFile(logFileName);
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the host activity is a data source, the graph reports its cursor moves to it.
		// Any other host throws ClassCastException, which is ignored.
		try {
			((ObservableDataSource) getActivity()).addCursorSource(graph);
		} catch(ClassCastException e) {
			//ignore exception
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view instance is returned every time, so it is built once per fragment rather
		// than once per view creation.
		return graph;
	}
	
	@Override
	public final void onDestroy() {
		// shutdownNow interrupts a running tick and drops pending ones. The executor cannot
		// schedule again afterwards, so toggleSweep must not be called after destroy.
		executor.shutdownNow();
		super.onDestroy();
	}
	
	public final void sweepDown() {
		if (isSweeping()) {
			// The next tick scrolls by -500 and then resets step to 1.
			step = -500;
		} else {
			graph.setScrollPosition(-500);
		}
	}
	
	public final void sweepUp() {
		if (isSweeping()) {
			step = 500;
		} else {
			graph.setScrollPosition(500);
		}
	}
	
	public final boolean isSweeping() {
		return sweepFuture != null && !sweepFuture.isCancelled();
	}
	
	public final void toggleSweep() {
		if (sweepFuture == null || sweepFuture.isCancelled()) {
			sweepFuture = executor.scheduleAtFixedRate(
					new GraphSweepTask(this), 0, 10,
					TimeUnit.MILLISECONDS);
		} else {
			// cancel(true) may interrupt a tick in progress; the next toggle schedules a fresh
			// task.
			sweepFuture.cancel(true);
		}
	}
}
