/*
 * Watches another animation and, as that animation starts, slides the activity's status overlay in
 * from the left by the given width over 150 ms.
 */
package com.elleren.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlideInListener implements Animation.AnimationListener
{
    final ElleRenFragmentActivityBase activity;
    SlideInListener(ElleRenFragmentActivityBase activity, int width) {
        this.activity = activity;
        offset = width;
    }

    private final int offset;
    public final void onAnimationEnd(Animation a)
    {
    }
    public final void onAnimationRepeat(Animation a) { }
    public final void onAnimationStart(Animation a)
    {
        Animation b = null;
        // An invisible overlay is made visible and held at its start position until the slide
        // begins. An already visible one instead keeps its end position afterwards.
        if (activity.statusOverlay.getVisibility() == View.INVISIBLE)
        {
            activity.statusOverlay.setVisibility(View.VISIBLE);
            // For example, with a width of 200 the overlay moves from an x offset of -200 to 0.
            b = new TranslateAnimation(-offset, 0, 0, 0);
            b.setFillAfter(false);
            b.setFillBefore(true);
        }
        else
        {
            b = new TranslateAnimation(-offset, 0, 0, 0);
            b.setFillAfter(true);
        }
        b.setDuration(150L);
        b.setRepeatMode(0);
        activity.statusOverlay.startAnimation(b);
    }
}
