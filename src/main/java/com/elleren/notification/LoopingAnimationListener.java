/*
 * Restarts the pulse animation set each time it ends, giving ConnectionStatusImpl's connecting
 * states an endless pulse; the start and repeat callbacks do nothing.
 */
package com.elleren.notification;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class LoopingAnimationListener implements Animation.AnimationListener {

	final ConnectionStatusImpl status;
	private final AnimationSet set;
	private boolean ended;

	LoopingAnimationListener(ConnectionStatusImpl cs, AnimationSet set) {
		this.status = cs;
		this.set = set;
		ended = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// ended is reset to false at the end of every call, so this branch runs on each end.
		if(!ended) {
			set.reset();
			set.start();
			ended  = true;
		}
		ended = false;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
