package com.elleren.dashboard.pager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.elleren.dashboard.DashboardFragment;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.log.DebugLog;

/**
 * Renders one dashboard page. Static content is cached in a pooled bitmap, and dynamic components
 * are drawn over it on every frame.
 */
public class PageRenderer {
  private boolean dirty;
  private boolean renderFailed = false;
  private int height;
  private Paint paint;
  private BackgroundRenderer background;
  private DashboardPage model;
  private int pendingDraws;
  private Bitmap bitmap;

  private int width;

  private int pageIndex;

  private final static String TAG = PageRenderer.class.getName();

  public PageRenderer(int newWidth, int newHeight, DashboardPage model, int pageIndex) {
    this.model = model;
    this.background = new BackgroundRenderer(this.model);
    this.pageIndex = pageIndex;

    this.paint = new Paint();
    paint.setAntiAlias(false);
    paint.setFilterBitmap(true);
    paint.setDither(false);

    this.dirty = true;

    width = newWidth;
    height = newHeight;
  }

  public final void draw(Canvas canvas, int xOffset, int width) {
    this.drawWithOverlay(canvas, xOffset, width, null);
  }

  public final void drawWithOverlay(Canvas pagerCanvas, int xOffset, int width, DashboardFragment overlay) {
    // If the page is not dirty, check all it's components - if any are not ready for display we will still have to redraw
    if ( (overlay == null) || this.dirty ) {
      this.dirty = true;
    } else {
      boolean redrawRequired = false;
      for (DashboardComponent component : this.model.getComponents()) {
        if ( ! component.isReady() ) {
          redrawRequired = true;
          break;
        }
      }
      if ( ! redrawRequired ) {
        // Do not draw anything if we have a live overlay - this will draw the bitmap
        return;
      }
    }

    /**
     * If the page has just become visible for the first time or after it's
     * bitmap has been recycled, obtain a bitmap from the pool and render the
     * static components to it
     */
    boolean bitmapIsNewOrHasBeenRecycled = false;
    // After an OutOfMemoryError, renderFailed stays set, so no further bitmap is requested and
    // every frame renders straight to the pager canvas.
    if ( (this.bitmap == null) && ! this.renderFailed) {
      try {
        this.bitmap = BitmapPool.obtain(this, this.width, this.height);

        bitmapIsNewOrHasBeenRecycled = true;
      } catch (OutOfMemoryError e) {
        DebugLog.getInstance().logError("OOM caught attempting to obtain pool cache bitmap");
        this.renderFailed = true;
      }
    }

    // Short-circuit: consumeDirty() is not called on a frame where a bitmap was just obtained.
    if ( bitmapIsNewOrHasBeenRecycled || this.model.consumeDirty() ) {
      if (this.bitmap != null) {
        // The user has done something with this page, so render to bitmap
        this.dirty = true;
        final Canvas bitmapCanvas = new Canvas(this.bitmap); // Cannot re-use a canvas when the underlying bitmap changes

        Log.d(TAG,  "rendering page " + this.pageIndex + " to pool bitmap " + this.bitmap.hashCode());

        this.renderToBitmap(this.width, this.height, bitmapCanvas);
      }
    }


    if ( (overlay != null) && (this.bitmap != null)) {
      // The bitmap goes to the overlay once per change. After that, this page draws the static
      // layer only for the remaining pending draws.
      if (this.dirty) {
        overlay.setBackgroundBitmap(this.bitmap);
        this.dirty = false;
        // Draw 2 times to prevent flicker
        this.pendingDraws = 2;
      }
      if (this.pendingDraws > 0) {
        pagerCanvas.drawBitmap(this.bitmap, new Rect(xOffset, 0, xOffset + width, this.height), new RectF(xOffset, 0, xOffset + width, this.height), this.paint);
        this.pendingDraws--;
      }
    } else if ( this.bitmap != null ) {
      // Source and destination rects match, so the slice xOffset..xOffset+width lands at the same
      // position.
      pagerCanvas.drawBitmap(this.bitmap, new Rect(xOffset, 0, xOffset + width, this.height), new RectF(xOffset, 0, xOffset + width, this.height), this.paint);
    } else {
      // Render directly to page canvas
      this.renderToBitmap(this.width, this.height, pagerCanvas);
    }

    /**
     * Now draw the dynamic components
     */
    try {
      // Dynamic components are drawn after the static layer on every path, so they sit on top.
      for (DashboardComponent component : this.model.getComponents()) {
        component.draw(pagerCanvas);
      }
    } catch (IllegalStateException e) {
      // Only the canvas "Underflow in restore" error is logged and swallowed. Any other
      // IllegalStateException is rethrown.
      if ( (e.getMessage() != null) && (e.getMessage().contains("Underflow in restore") || e.getCause().getMessage().contains("Underflow in restore")) ) {
        DebugLog.getInstance().logError("Caught a Canvas stack underflow! (java.lang.IllegalStateException: Underflow in restore)");
      } else {
        throw e;
      }
    }
  }

  private void renderToBitmap(int width, int height, Canvas canvas) {
    // Draw order is background, lighting, then visible static components, each covering the
    // previous. The lighting bounds are set just before its draw, which throws without them.
    this.background.draw(canvas, width, height);

    /**
     * Set the size for the page lighting handler
     */
    this.model.getInteractionHandler().setBounds( new Rect(0, 0, width, height) );
    this.model.getInteractionHandler().draw(canvas);

    /**
     * Now draw the static components that are visible
     */
    if (this.model != null) {
      for (DashboardComponent component : this.model.getComponents()) {
        if ( ! component.isOverlapping() ) {
          component.drawDirect(canvas);
        }
      }
    }
  }

  /**
   * Called by the pool when this page's slot is recycled. Components are reset, and the next
   * obtain re-renders the page fully.
   */
  public final void releaseBitmap() {
    this.bitmap = null;
    Log.d(TAG,  "page " + this.pageIndex + " lost its pool bitmap");

    if (this.model != null) {
      for (DashboardComponent component : this.model.getComponents()) {
        component.freeResources();
      }
    }
  }

  protected final int getPageIndex() {
    return this.pageIndex;
  }
}
