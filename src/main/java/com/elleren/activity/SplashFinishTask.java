/*
 * Runnable that calls finish on the splash activity, which then opens the dashboard.
 */
package com.elleren.activity;

final class SplashFinishTask implements Runnable
{
    final SplashActivity activity;
    SplashFinishTask(SplashActivity activity) {
        this.activity = activity;
    }

    public final void run()
    {
        activity.finish();
    }
}
