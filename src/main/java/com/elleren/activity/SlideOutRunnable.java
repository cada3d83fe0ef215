/*
 * Slides the activity's status overlay out to the left by the logo view's width over 150 ms and
 * holds it there. It also attaches a listener that slides the logo in when this slide starts.
 */
package com.elleren.activity;

import android.view.animation.TranslateAnimation;

final class SlideOutRunnable implements Runnable
{
    final ElleRenFragmentActivityBase activity;
    SlideOutRunnable(ElleRenFragmentActivityBase activity) {
        this.activity = activity;
    }

    public final void run()
    {
        // Both values are the logo's width, which is 0 before layout, so this has to run after the
        // logo has been measured.
        int width = activity.logoView.getWidth();
        int offset = activity.logoView.getWidth();
        TranslateAnimation a = new TranslateAnimation(0, -width, 0, 0);
        a.setFillAfter(true);
        a.setDuration(150L);
        a.setRepeatMode(0);
        a.setAnimationListener(new SlideOutEndListener(this, offset));
        activity.statusOverlay.startAnimation(a);
    }
}
