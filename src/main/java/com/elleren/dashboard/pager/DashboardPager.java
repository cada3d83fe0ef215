/*
 * Shows the dashboard's pages side by side in one custom View and lets the user drag or fling
 * between them. Touch moves accumulate a pixel offset in scrollOffset. On release, or on a fling
 * handled by PagerFlingListener, a Scroller animates that offset to 0 or to a full view width.
 * onDraw reads the scroller, shifts the canvas and draws the current page plus the neighbour
 * sliding in, and it commits targetPage into currentPage when the animation ends. When nothing
 * moves it draws the current page through its overlay path and, if active, the editor on top.
 * Frame pacing depends on frameRateCap: at 0 onDraw invalidates itself every frame; otherwise a
 * FpsThrottleRunnable thread posts redraws, reading the package-visible fields shared with the
 * other pager classes.
 */
package com.elleren.dashboard.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dtadroid.R;
import com.elleren.AppDebugFlags;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardFragment;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.log.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DashboardPager extends View implements SharedPreferences.OnSharedPreferenceChangeListener {
  private final GestureDetector gestureDetector;
  private float lastTouchX;

  private float touchDownX;

  private boolean dragging;
  private int width;
  private int height;
  public int halfWidth;

  private final int pageGap;
  private DashboardEditor pagerModel;

  /**
   * Null until the view first gets a non-zero size; onDraw checks for that. Rebuilt on every size
   * change so each renderer holds the new dimensions.
   */
  ArrayList<PageRenderer> pages;
  final Scroller scroller;
  /**
   * Drag offset in pixels. Positive means content moved right, revealing the previous page;
   * negative reveals the next one.
   */
  int scrollOffset;
  private Thread throttleThread;

  /**
   * Frames per second, 0 meaning uncapped. The throttle thread reads this field on each loop, so
   * replacing the object in updateFrameThrottle still reaches a running thread.
   */
  AtomicInteger frameRateCap;

  int currentPage = 0;
  /**
   * The page that currentPage becomes when the scroller finishes.
   */
  int targetPage = 0;
  private int frameCount;
  private final Paint labelPaint;

  private long lastFpsSampleMillis;
  private long fps;
  private long now;
  private final DashboardFragment overlay;

  private final int touchSlop;
  private final Paint fpsPaint;

  final static String TAG = DashboardPager.class.getName();

  public DashboardPager(Context context, DashboardEditor pagerModel, DashboardFragment overlay) {
    super(context);

    this.pageGap = 0;

    this.pagerModel = pagerModel;
    this.overlay = overlay;
    this.pagerModel.selectPage(this.currentPage);

    this.labelPaint = new Paint();
    this.labelPaint.setTextSize(50);
    this.labelPaint.setColor(0xff00ff00);

    this.gestureDetector = new GestureDetector(ElleRenApplication.getAppContext(), new PagerFlingListener(this));

    // Setup the scroller with an interpolator
    this.scroller = new Scroller(ElleRenApplication.getAppContext(), new DecelerateInterpolator(1.2f));

    final ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
    this.touchSlop = configuration.getScaledTouchSlop();

    this.scrollOffset = 0;

    this.fpsPaint = new Paint();
    this.fpsPaint.setColor(0xffffffff);
    this.fpsPaint.setStyle(Paint.Style.FILL);

    this.setBackgroundColor(Color.TRANSPARENT);
    // Runs before attachment; the null check on throttleThread stops the call in
    // onAttachedToWindow from starting a second thread.
    this.updateFrameThrottle();
  }

  @Override
  protected void onSizeChanged(int newWidth, int newHeight, int oldw, int oldh) {
    super.onSizeChanged(newWidth, newHeight, oldw, oldh);

    DebugLog.getInstance().logDebug("Pager onSizeChanged " + newWidth + " " + newHeight + " " + oldw + " " + oldh);

    /**
     * Only rebuild the pages when the view has a real size
     */
    if ( (newWidth > 0) && (newHeight > 0) ) {
      this.width = newWidth;
      this.height = newHeight;
      this.halfWidth = this.width / 2;

      this.buildPages();

      this.pagerModel.setAuthorSize(this.width, this.height);
    }
  }

  private void buildPages() {
    this.pages = new ArrayList<PageRenderer>();

    int pageIndex = 0;
    for (DashboardPage page : this.pagerModel.getPages()) {
      final PageRenderer pt = new PageRenderer(this.width, this.height, page, pageIndex++);
      this.pages.add(pt);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Log.d(TAG, "onAttachedToWindow()");
    AppPreferences.registerListener(this);
    this.updateFrameThrottle();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Log.d(TAG, "onDetachedFromWindow()");
    AppPreferences.unregisterListener(this);

    // Interrupting breaks the thread out of its sleep, which ends its loop.
    if (this.throttleThread != null) {
      this.throttleThread.interrupt();
      this.throttleThread = null;
    }
  }

  private void updateFrameThrottle() {
    this.frameRateCap = new AtomicInteger();

    try {
      // The preference is stored as a string; a value that doesn't parse as an integer falls to 0,
      // disabling the cap.
      this.frameRateCap.set( Integer.valueOf( AppPreferences.getStringByResId(R.string.prefkey_framerate_cap) ).intValue());
    } catch (NumberFormatException e) {
      // No pref found
      this.frameRateCap.set(0);
    }

    if (this.frameRateCap.get() != 0) {
      if (this.throttleThread == null) {
        this.throttleThread = new Thread(new FpsThrottleRunnable(this));
        this.throttleThread.setDaemon(true);
        this.throttleThread.start();
      }
    } else {
      // With no cap the thread stops and onDraw keeps itself going instead.
      if (this.throttleThread != null)
        this.throttleThread.interrupt();
      this.throttleThread = null;
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    final String throttlePrefKey = this.getResources().getString(R.string.prefkey_framerate_cap);
    if ( (key != null) && key.equals(throttlePrefKey) ) {
      this.updateFrameThrottle();
    }
  }

  public final int getCurrentPage() {
    return this.currentPage;
  }

  public final void setCurrentPage(int currentPage2) {
    this.currentPage = currentPage2;
    this.pagerModel.selectPage(this.currentPage);
  }

  public final void recreatePages() {
    Log.d(TAG, "createDashboardPages");
    // Create the new pages
    this.buildPages();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Keep redrawing continuously when uncapped, and also while a scroll animates or a drag is
    // held, so motion is not limited to the capped rate.
    if ( (this.frameRateCap.get() == 0) || ! this.scroller.isFinished() || (this.scrollOffset != 0) ) {
      this.invalidate();
    }

    this.frameCount++;

    if ( (canvas != null) && (this.pages != null) && (this.pages.size() > 0) ) {
      this.now = System.currentTimeMillis();

      if (this.now > this.lastFpsSampleMillis + 2000) {
        // 2 seconds passed, update FPS counter
        this.fps = 1000 * this.frameCount / (this.now - this.lastFpsSampleMillis);
        this.lastFpsSampleMillis = this.now;
        this.frameCount = 0;
      }

      int offset = this.scrollOffset;

      // computeScrollOffset also returns true on the call where the animation ends, so that frame
      // sets the page below and draws at offset 0.
      if (this.scroller.computeScrollOffset()) {
        offset = this.scroller.getCurrX();

        // The scroller now drives the offset, so drop the drag offset
        this.scrollOffset = 0;

        // Set the current page to target if it is reached
        if (this.scroller.isFinished()) {
          // E.g. a drag left past half width from page 2 sets targetPage 3; the scroller runs to
          // -width, then page 3 becomes current and draws at rest.
          this.currentPage = this.targetPage;
          this.pagerModel.selectPage(this.currentPage);

          offset = 0;
        }
      }

      // Scrolling
      if ( (offset != 0) && (this.pages != null) && (this.pages.size() > this.currentPage) ) {
        // Pages are painted straight onto this canvas while moving, so the overlay's background
        // bitmap is cleared.
        this.overlay.setBackgroundBitmap(null);
        canvas.save();
        if (offset > 0) {
          // translate right
          canvas.translate(offset, 0f);

          // draw right page
          this.pages.get(this.currentPage).draw(canvas, 0, this.getWidth() - offset);

          if (this.currentPage > 0) {
            // draw left page
            canvas.translate(-this.getWidth(), 0f);
            // With width 1000 and offset 300, the current page's source strip 0..700 lands at
            // screen 300..1000. The previous page is translated to -700, so its strip 700..1000
            // lands at 0..300.
            this.pages.get(this.currentPage - 1).draw(canvas, this.getWidth() - offset, offset);
          }
        } else {
          // translate left
          canvas.translate(offset, 0f);

          // With offset -300, the current page's strip 300..1000 lands at 0..700, and the next
          // page's strip 0..300 lands at 700..1000.
          this.pages.get(this.currentPage).draw(canvas, -offset, this.getWidth() + offset);

          if (this.currentPage < this.pages.size()-1) {
            // draw right page
            canvas.translate(this.getWidth(), 0f);
            this.pages.get(this.currentPage + 1).draw(canvas, 0, -offset);
          }
        }
        canvas.restore();
      } else {
        // Not scrolling
        this.pages.get(this.currentPage).drawWithOverlay(canvas, 0, this.getWidth(), this.overlay);
        // The editor draws over the page only when active and only when the pager is at rest.
        if (this.pagerModel.isActive())
          this.pagerModel.draw(canvas, this.width, this.height);
      }

      if (AppDebugFlags.isDebuggable()) {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.fps).append(" (").append(this.frameRateCap).append(") ");
        canvas.drawText(sb.toString(), 10, 30, this.fpsPaint);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Let the detector work first!
    if ( this.gestureDetector.onTouchEvent(event) ) {
      return true;
    }

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates stay steady even as the view's own drawing shifts.
        this.lastTouchX = event.getRawX();
        this.touchDownX = this.lastTouchX;
        this.dragging = false;
        break;

      case MotionEvent.ACTION_UP:
        // Only settle the page when no fling is in progress
        if ( this.scroller.isFinished() ) {
          if (this.scrollOffset > 0) {
            // Page is dragged to the right
            if (this.scrollOffset < this.getWidth() / 2) {
              // Under half a width the page springs back to offset 0.
              this.scroller.startScroll(this.scrollOffset, 0, -this.scrollOffset, 0);
            } else {
              this.targetPage = this.currentPage - 1;
              // E.g. width 1000 and offset 600 scroll by 400 to 1000, landing on the previous
              // page.
              this.scroller.startScroll(this.scrollOffset, 0, this.getWidth() - this.scrollOffset, 0);
            }
          } else if (this.scrollOffset < 0) {
            // Page is dragged to the left
            if (this.scrollOffset > -this.getWidth() / 2) {
              this.scroller.startScroll(this.scrollOffset, 0, -this.scrollOffset, 0);
            } else {
              this.targetPage = this.currentPage + 1;
              // E.g. offset -600 scrolls by -400 to -1000, landing on the next page.
              this.scroller.startScroll(this.scrollOffset, 0, -this.getWidth() - this.scrollOffset, 0);
            }
          }
        }
        break;

      case MotionEvent.ACTION_MOVE:
        // Small jitters within the touch slop of the down point never start a drag.
        if ( !this.dragging && (Math.abs(this.touchDownX - event.getRawX()) > this.touchSlop) ) {
          this.dragging = true;
        }

        if (this.dragging) {
          // Accumulate the drag distance; no dragging past the first or last page
          this.scrollOffset += (int) (event.getRawX() - this.lastTouchX);
          this.lastTouchX = event.getRawX();

          // The first page cannot be dragged right and the last cannot be dragged left.
          if ( ((this.scrollOffset > 0) && (this.currentPage == 0)) || ((this.scrollOffset < 0) && (this.currentPage == this.pages.size()-1)) ) {
            this.scrollOffset = 0;
          } else {
            // Passing a full width makes the neighbour current and keeps the remainder, so one
            // long drag can cross several pages. This only happens while no animation runs.
            if (this.scrollOffset >= this.getWidth()) {
              if (this.scroller.isFinished()) {
                this.scrollOffset -= this.getWidth();
                this.pagerModel.selectPage(--this.currentPage);
              }
            } else if (this.scrollOffset <= -this.getWidth()) {
              if (this.scroller.isFinished()) {
                this.scrollOffset += this.getWidth();
                this.pagerModel.selectPage(++this.currentPage);
              }
            }
          }
        }
        break;
    }

    // Always claiming the event keeps the rest of the gesture coming to this view.
    return true;
  }

}
