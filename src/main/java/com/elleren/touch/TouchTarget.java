/*
 * Callbacks a touch-tracking state machine uses to find the item under a point, report its bounds,
 * and report press, move, drag and release on it.
 */
package com.elleren.touch;

public interface TouchTarget<T>
{
    boolean isEnabled();

    Bounds getBounds(T target);

    T findAt(float x, float y);

    T hitTest(float x,float y);

    void onPress(T target,float x,float y);

    void onRelease(T target,float x,float y);

    void onMove(T target,float x,float y);

    void onDrag(T target, float x, float y);
}
