/*
 * Turns a quick horizontal swipe on the pager into an animated page change. It sets the pager's
 * targetPage and starts its Scroller, which DashboardPager.onDraw follows until the page settles.
 */
package com.elleren.dashboard.pager;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PagerFlingListener extends GestureDetector.SimpleOnGestureListener {
  final DashboardPager pager;

  public PagerFlingListener(DashboardPager pager) {
    super();
    this.pager = pager;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Swipes drifting more than 250 px vertically are ignored.
    if ( Math.abs(e1.getY() - e2.getY()) <= 250f ) {
      /**
       * Limit minimum fling velocity to speed up short swipes
       */
      if ( Math.abs(velocityX) < 2500 ) {
        // Speeds under 2500 px/s are raised to 2500 in their direction; a zero velocity becomes
        // -2500.
        velocityX = velocityX > 0 ? 2500 : -2500;
      }

      /**
       * Swipe left
       */
      if ( (e1.getX() - e2.getX() > 120f) && (Math.abs(velocityX) > 200) ) {

        if ( (this.pager.currentPage < this.pager.pages.size()-1) && this.pager.scroller.isFinished() ) {
          this.pager.targetPage = this.pager.currentPage + 1;
          // Distance from the current drag offset to one full page left, e.g. offset -200 on a
          // 1000-wide view gives -800.
          final int width = - this.pager.getWidth() - this.pager.scrollOffset;

          this.pager.scroller.abortAnimation();
          // Duration in ms is distance over velocity times 3000: -800 / -2500 * 3000 = 960 ms.
          this.pager.scroller.startScroll(this.pager.scrollOffset, 0, width, 0, (int)( (width / velocityX) * 3000) );
        }

        // Returning true, even on the last page, makes DashboardPager.onTouchEvent skip its own
        // release handling for this event.
        return true;
      }
      /**
       * Swipe right
       */
      else if ( (e2.getX() - e1.getX() > 120f) && (Math.abs(velocityX) > 200) ) {

        if ( (this.pager.currentPage > 0) && this.pager.scroller.isFinished() ) {
          this.pager.targetPage = this.pager.currentPage - 1;
          final int width2 = this.pager.getWidth() - this.pager.scrollOffset;

          this.pager.scroller.abortAnimation();
          this.pager.scroller.startScroll(this.pager.scrollOffset, 0, width2, 0, (int) ((width2 / velocityX) * 3000) );
        }

        return true;
      }
    }

    return false;
  }
}
