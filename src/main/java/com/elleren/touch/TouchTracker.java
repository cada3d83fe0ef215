/*
 * Routes Android touch events to the current TouchState, passing this tracker so the state can
 * reach its package-level fields for the state, target, down position and hit region. The handler
 * supplies hit testing and gesture callbacks, and reset returns the tracker to IDLE.
 */
package com.elleren.touch;

import android.view.MotionEvent;

public final class TouchTracker<T> {

    TouchState state;

    TouchTarget<T> handler;

    T target;

    float downX;
    float downY;

    Bounds hitRegion;

    public TouchTracker(TouchTarget<T> handler)
    {
        this.handler=handler;
        this.state=TouchState.IDLE;
    }

    public final void reset() {
        this.state=TouchState.IDLE;
    }

    public final boolean onTouch(MotionEvent event) {
        boolean result;
        // Any action other than these four returns true without consulting the state.
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                result=state.onDown(event,this);
                break;
            case MotionEvent.ACTION_MOVE:
                result=state.onMove(event,this);
                break;
            case MotionEvent.ACTION_UP:
                result=state.onUp(event,this);
                break;
            case MotionEvent.ACTION_CANCEL:
                TouchState previous=this.state;
                // Cancel is delivered to the current state without the event or this tracker.
                result=previous.cancel();
                break;
            default:
                result=true;
                break;
        }
        return result;
    }
}
