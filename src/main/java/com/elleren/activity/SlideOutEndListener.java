/*
 * Watches the slide-out animation and, as it starts, slides the activity's logo view in from the
 * left by the given width over 150 ms. The logo then stays in its final place.
 */
package com.elleren.activity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlideOutEndListener implements Animation.AnimationListener
{
    final SlideOutRunnable parent;
    SlideOutEndListener(SlideOutRunnable parent, int width) {
        this.parent = parent;
        offset = width;
    }

    private final int offset;
    public final void onAnimationEnd(Animation a)
    {
    }
    public final void onAnimationRepeat(Animation a) { }
    public final void onAnimationStart(Animation a)
    {
        // The logo moves from -offset to 0 while the status overlay is sliding out, so the two
        // moves overlap.
        TranslateAnimation b = new TranslateAnimation(-offset, 0, 0, 0);
        b.setDuration(150L);
        b.setFillAfter(true);
        b.setRepeatMode(0);
        parent.activity.logoView.startAnimation(b);
    }
}
