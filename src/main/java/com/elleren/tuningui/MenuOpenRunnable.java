package com.elleren.tuningui;

/**
 * Deferred sliding menu update, posted once the activity has been created.
 */
final class MenuOpenRunnable implements Runnable {
	private final TuningActivity tuningActivity;

	MenuOpenRunnable(final TuningActivity tuningActivity) {
		this.tuningActivity = tuningActivity;
	}

	@Override
	public final void run() {
		// Null when the layout hosts its own menu frame.
		if (tuningActivity.slidingMenu != null) {
			tuningActivity.slidingMenu.g();
		}
	}
}
