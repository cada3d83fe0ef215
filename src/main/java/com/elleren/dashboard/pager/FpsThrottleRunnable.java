/*
 * Runs on the pager's daemon thread, posting a redraw and then sleeping one frame interval. The
 * cap is re-read from the pager each loop, and an interrupt during sleep ends the loop.
 */
package com.elleren.dashboard.pager;

import android.util.Log;

final class FpsThrottleRunnable implements Runnable {
  final DashboardPager pager;

  FpsThrottleRunnable(DashboardPager pager) {
    this.pager = pager;
  }

  @Override
  public final void run() {
    Log.d(DashboardPager.TAG, "FpsThrottleRunnable start.");
    /**
     * Asks the pager to redraw at the capped frame rate until interrupted.
     */
    while (true) {
      this.pager.postInvalidate();
      try {
        // E.g. a cap of 30 sleeps (int)(1000f / 30) = 33 ms.
        Thread.sleep( (int)(1000f / this.pager.frameRateCap.get()) );
      } catch (InterruptedException e) {
        Log.d(DashboardPager.TAG, "FpsThrottleRunnable interrupted; stopping.");
        break;
      }
    }
  }
}
