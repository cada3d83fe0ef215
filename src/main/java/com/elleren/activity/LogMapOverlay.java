/*
 * Draws the logged track for the log map activity, on the non-shadow pass only. It builds the
 * track path once under the log reader's lock. It zooms to the track while no zoom has been
 * requested. It then draws the path and a circle at the cursor position.
 */
package com.elleren.activity;

import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

final class LogMapOverlay extends Overlay
{
    final LogMapV1Activity activity;
    LogMapOverlay(LogMapV1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapv, boolean shadow)
    {
        super.draw(canvas, mapv, shadow);
        if (shadow == false)
        {
            // Locking logReader keeps the path from being built while other code holding the same
            // lock is running.
            synchronized(activity.logReader)
            {
                if (activity.path == null)
                {
                    activity.buildPath();
                }
            }

            // zoomToTrack runs only while zoomRequested is false, and requestZoom is called right
            // after it.
            if (activity.zoomRequested == false)
            {
                LogMapV1Activity.zoomToTrack(activity);
                LogMapV1Activity.requestZoom(activity);
            }

            canvas.drawPath(activity.path, activity.paint);

            if (activity.cursorPoint != null)
            {
                Point p = new Point();
                activity.projection.toPixels(activity.cursorPoint, p);
                // The cursor is converted from map coordinates to screen pixels and marked with a
                // circle of radius 10 in the same paint as the path.
                canvas.drawCircle(p.x, p.y, 10, activity.paint);
            }
        }
    }
}
