/*
 * Turns quick horizontal flings on the graph into zoom requests on the owning GraphSurfaceView.
 */
package com.elleren.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    private FlingListener(final GraphSurfaceView _owner) { owner=_owner; }

    /**
     * The byte-parameter constructor is the one other classes in the package can call.
     */
    FlingListener(final GraphSurfaceView _owner, byte ignored) { this(_owner); }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        // Any exception from the checks or from setZoom is ignored, and the fling is still
        // reported as handled.
        try {

            // Only near-level flings count: vertical travel under 250 px, horizontal travel over
            // 20 px and speed over 2200 px/s. A 3000 px/s right-to-left fling gives setZoom(150),
            // and left-to-right gives setZoom(-150).
            if (Math.abs(e1.getY() - e2.getY()) < 250) {
                if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 2200) {
                    owner.setZoom((int) ((Math.abs(velocityX)) * 0.05f));
                } else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 2200) {
                    owner.setZoom((int) (-Math.abs(velocityX) * 0.05f));
                }
            }
        } catch (Exception e) {}
        return true;
    }
    final GraphSurfaceView owner;
}
