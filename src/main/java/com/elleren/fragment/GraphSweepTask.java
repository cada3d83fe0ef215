/*
 * Runs on the sweep thread at each tick: scrolls the fragment's graph by its current step, then
 * resets the step to 1.
 */
package com.elleren.fragment;

final class GraphSweepTask implements Runnable {
	
	private final GraphFragment fragment;

	GraphSweepTask(GraphFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.graph.setScrollPosition(fragment.step);
		fragment.step = 1;
	}
}
