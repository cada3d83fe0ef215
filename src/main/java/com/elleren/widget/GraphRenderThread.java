/*
 * Drawing loop for GraphSurfaceView. Once the owner's dataLoaded is set, each pass locks the
 * surface canvas, polls the series ranges, applies any pending zoom, position restore or scroll to
 * the owner's scroll window, draws the buffer, the cursor line and the cursor labels, and posts
 * the frame. All state is shared through the owner's fields, and each frame's changes are made
 * while holding the SurfaceHolder's monitor. When nothing is pending, the thread waits on
 * owner.lock, so other code must notify that lock (as ScaleListener does) to wake it.
 */
package com.elleren.widget;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class GraphRenderThread extends Thread {
    private final SurfaceHolder holder;
    private long lastFrameTime;
    /**
     * Starts false, so setRunning(true) must be called before start() or run returns at once.
     */
    private boolean running = false;
    private long lastUpdateTime = 0;
    final GraphSurfaceView owner;
    
    public GraphRenderThread(GraphSurfaceView _owner, SurfaceHolder _holder) {
        super();
        owner = _owner;
        holder = _holder;
    }
    
    @Override
    public final void run() {
        Canvas c=null;
        // Half-second delay before the first pass; an interrupt during it is ignored.
        try { Thread.sleep(500); } catch(Exception e) {}
        while (running) {
            try {
                // Only lock and draw once the data has loaded
                if (owner.dataLoaded) {
                    // lockCanvas returns null while the surface is not ready; the ranges are then
                    // still polled, but all drawing below is skipped.
                    c = holder.lockCanvas();
                    // The holder's monitor covers every read and write of the owner's state for
                    // this frame.
                    synchronized (holder) {
                        lastFrameTime = System.currentTimeMillis();
                        // Series ranges are polled at most every 5000 ms. Any change sets frozen
                        // so resetToScrollPosition can run.
                        if (lastFrameTime > lastUpdateTime + 5000) {
                            for (Series g : owner.traces) {
                                if (g.refresh()) {
                                    owner.frozen = true;
                                }
                            }
                            lastUpdateTime = lastFrameTime;
                        }
                        if (c != null) {
                            if (!owner.bufferReady) {
                                owner.initBuffer();
                            }
                            if (owner.pendingZoom != 0) {
                                // The remaining zoom is divided by 1.2 and truncated on each
                                // frame, so it decays to 0: 150, then 125, 104, 86 and so on. Each
                                // value also overwrites this frame's scrollAmount, so a positive
                                // zoom scrolls forward and a negative one scrolls backward.
                                owner.pendingZoom = (int) (owner.pendingZoom / 1.2f);
                                owner.scrollAmount = owner.pendingZoom;
                            }
                            // After a pinch has changed zoomBase, adopting it and redrawing takes
                            // priority over a restore or frozen reset in the same frame.
                            if (owner.zoomBase != owner.pixelsPerSecond) {
                                owner.pixelsPerSecond = owner.zoomBase;
                                owner.redrawForZoom();
                            } else if (owner.restorePosition > 0) {
                                owner.resetToRestorePosition();
                            } else if ((owner.frozen)) {
                                owner.resetToScrollPosition();
                                owner.frozen = false;
                            }
                            if (owner.scrollAmount > 0) {
                                owner.updateExtents();
                                boolean to = owner.frontX < owner.scrollOffset;
                                boolean te = owner.wrapAdd(owner.scrollEnd, owner.scrollAmount) > owner.frontX;
                                boolean td = owner.wrapAdd(owner.scrollEnd, owner.scrollAmount) <= owner.scrollOffset;
                                // Resets when an odd number of to, te and td hold. Otherwise both
                                // scroll ends advance by scrollAmount with wrap-around.
                                if (to == (te == td)) {
                                    owner.scrollForward();
                                } else {
                                    owner.scrollOffset = owner.wrapAdd(owner.scrollOffset,owner.scrollAmount);
                                    owner.scrollEnd = owner.wrapAdd(owner.scrollEnd,owner.scrollAmount);
                                }
                                // scrollAmount is consumed once applied, and pendingScroll is
                                // added after drawing.
                                owner.scrollAmount = 0;
                            } else if (owner.scrollAmount < 0) {
                                owner.updateExtents();
                                boolean tm = owner.scrollEnd < owner.backX;
                                boolean t8 = owner.wrapSubtract(owner.scrollOffset,owner.scrollAmount) < owner.backX;
                                boolean t7 = owner.wrapSubtract(owner.scrollOffset,owner.scrollAmount) > owner.scrollEnd;
                                // Scrolls to the start when an odd number of tm, t8 and t7 hold.
                                // Otherwise both ends move back by scrollAmount.
                                if (tm == (t8 == t7)) {
                                    owner.drawBackward(true);
                                } else {
                                    owner.scrollOffset = owner.wrapSubtract(owner.scrollOffset,owner.scrollAmount);
                                    owner.scrollEnd = owner.wrapSubtract(owner.scrollEnd,owner.scrollAmount);
                                }

                                // Backward scroll is likewise consumed once applied.
                                owner.scrollAmount = 0;
                            }

                            // Drawing order matters: the buffer first, the cursor line over it,
                            // then the labels on top.
                            owner.drawBuffer(c); // draw the background

                            owner.drawCursorLine(c); // draw the cursor line

                            // Labels are drawn only when no zoom is decaying and no render is
                            // requested. pendingRedraw records whether they were drawn, and while
                            // it is true the wait below is skipped.
                            if (owner.pendingZoom == 0 && !owner.renderRequested) {
                                owner.drawCursorLabels(c);
                                owner.pendingRedraw = true;
                            } else {
                                owner.pendingRedraw = false;
                            }
                            // Cleared whichever branch ran above, so a range change is handled in
                            // at most one frame.
                            owner.frozen = false;

                            // The scroll requested since the last frame is applied on the next
                            // one, and finishFrame clears the request.
                            owner.scrollAmount += owner.pendingScroll;
                            owner.finishFrame();
                        }
                    }
                }
            } finally {
                // Unlocking in finally posts the canvas even if drawing throws.
                if (c != null) holder.unlockCanvasAndPost(c);
            }

            // Sleeps only when no zoom, scroll, pinch change, render request or pending redraw
            // remains. A notify on owner.lock resumes the loop, and an interrupt simply starts
            // another pass.
            if ((owner.pendingZoom==0) && (owner.scrollAmount==0) && (owner.pendingScroll==0) && (owner.zoomBase == owner.pixelsPerSecond) && !owner.renderRequested && !owner.pendingRedraw) {
                synchronized (owner.lock) {
                    try {
                        owner.lock.wait();
                    }
                    catch (InterruptedException e) {}
                }
            }
        }
    }
    /**
     * running is read only at the top of each pass, so clearing it while the thread waits takes
     * effect only after owner.lock is notified.
     */
    public final void setRunning(boolean _running) { running = _running; }
 }
