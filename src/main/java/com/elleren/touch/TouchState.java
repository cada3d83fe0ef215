/*
 * Turns press, move and release events into calls on the tracker's handler, keeping the gesture in
 * the tracker's state, target, hitRegion and down point. A press hit-tests the resize handle first
 * and then the item body. Every later event is measured from the down point and added to the
 * bounds taken at the press, so positions are absolute and do not drift. IDLE consumes only
 * presses.
 */
package com.elleren.touch;

import android.view.MotionEvent;

/**
 * States of a TouchTracker. A press on an item's resize handle starts RESIZING, a press on the item
 * itself starts MOVING. While a drag moves an item its new top-left goes to onMove, and while it
 * resizes one its new far corner goes to onPress; the release gives the final top-left to onRelease,
 * or the final corner to onDrag, and ends in IDLE. A press on no item asks isEnabled, which ends the
 * editor's selection.
 */
enum TouchState
{
    IDLE
    {
        @Override
        boolean onDown(MotionEvent event, TouchTracker<?> tracker)
        {
            return press(event, tracker);
        }

        @Override
        boolean onMove(MotionEvent event, TouchTracker<?> tracker)
        {
            return false;
        }

        @Override
        boolean onUp(MotionEvent event, TouchTracker<?> tracker)
        {
            return false;
        }

        @Override
        boolean cancel()
        {
            return false;
        }
    },
    MOVING
    {
        @Override
        boolean onMove(MotionEvent event, TouchTracker<?> tracker)
        {
            drag(tracker, event, false);
            return true;
        }

        @Override
        boolean onUp(MotionEvent event, TouchTracker<?> tracker)
        {
            // A move sends a last onMove at the release point before onRelease; a resize sends
            // only onDrag.
            drag(tracker, event, false);
            release(tracker, event, false);
            return true;
        }
    },
    RESIZING
    {
        @Override
        boolean onMove(MotionEvent event, TouchTracker<?> tracker)
        {
            drag(tracker, event, true);
            return true;
        }

        @Override
        boolean onUp(MotionEvent event, TouchTracker<?> tracker)
        {
            release(tracker, event, true);
            return true;
        }
    };

    /**
     * A new press while a gesture is still open, e.g. after a cancel, starts over.
     */
    boolean onDown(MotionEvent event, TouchTracker<?> tracker)
    {
        return press(event, tracker);
    }

    abstract boolean onMove(MotionEvent event, TouchTracker<?> tracker);

    abstract boolean onUp(MotionEvent event, TouchTracker<?> tracker);

    /**
     * Returns true for an open gesture but leaves the state as it is; the next press resets it.
     */
    boolean cancel()
    {
        return true;
    }

    private static <T> boolean press(MotionEvent event, TouchTracker<T> tracker)
    {
        // Set first so that a press on nothing leaves the tracker idle.
        tracker.state = IDLE;
        float x = event.getX();
        float y = event.getY();
        T target = tracker.handler.hitTest(x, y);
        TouchState next = RESIZING;
        if (target == null)
        {
            target = tracker.handler.findAt(x, y);
            next = MOVING;
        }
        if (target == null)
        {
            // Its result is not used; the press is reported as not consumed.
            tracker.handler.isEnabled();
            return false;
        }
        tracker.target = target;
        tracker.hitRegion = tracker.handler.getBounds(target);
        tracker.downX = x;
        tracker.downY = y;
        tracker.state = next;
        return true;
    }

    private static <T> void drag(TouchTracker<T> tracker, MotionEvent event, boolean resize)
    {
        float dx = event.getX() - tracker.downX;
        float dy = event.getY() - tracker.downY;
        // E.g. bounds left 10, top 20, right 110, bottom 70 and a press at (15, 25): a move to
        // (40, 30) gives dx 25 and dy 5, so onMove gets (35, 25) or, when resizing, onPress gets
        // (135, 75).
        Bounds start = tracker.hitRegion;
        if (resize)
        {
            tracker.handler.onPress(tracker.target, start.right + dx, start.bottom + dy);
        }
        else
        {
            tracker.handler.onMove(tracker.target, start.left + dx, start.top + dy);
        }
    }

    private static <T> void release(TouchTracker<T> tracker, MotionEvent event, boolean resize)
    {
        float dx = event.getX() - tracker.downX;
        float dy = event.getY() - tracker.downY;
        Bounds start = tracker.hitRegion;
        if (resize)
        {
            tracker.handler.onDrag(tracker.target, start.right + dx, start.bottom + dy);
        }
        else
        {
            tracker.handler.onRelease(tracker.target, start.left + dx, start.top + dy);
        }
        // Only a release returns an open gesture to IDLE.
        tracker.state = IDLE;
    }
}
