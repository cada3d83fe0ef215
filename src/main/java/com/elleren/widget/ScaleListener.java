/*
 * Turns pinch gestures into graph zoom. Each scale step multiplies the owner's zoomBase by the
 * gesture factor, clamps it to 5..100 and notifies owner.lock so that a waiting GraphRenderThread
 * wakes and applies it.
 */
package com.elleren.widget;

import android.view.ScaleGestureDetector;

final class ScaleListener
        implements
        ScaleGestureDetector.OnScaleGestureListener {
    private ScaleListener(GraphSurfaceView _owner) { owner=_owner; }

    ScaleListener(GraphSurfaceView _owner, byte ignored) { this(_owner); }

    @Override public final boolean onScale(ScaleGestureDetector s) {
        // For example, zoomBase 80 times a factor of 1.5 gives 120, which is clamped to 100.
        owner.zoomBase *= s.getScaleFactor();
        if (owner.zoomBase>100) {
            owner.zoomBase = 100;
        }
        if (owner.zoomBase<5) {
            owner.zoomBase = 5;
        }
        synchronized (owner.lock) {
            owner.lock.notify();
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector s) {
        return true;
    }
    @Override public final void onScaleEnd(final ScaleGestureDetector s) {}
    final GraphSurfaceView owner;
}
