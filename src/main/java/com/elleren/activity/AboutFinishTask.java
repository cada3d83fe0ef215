/*
 * Runnable that calls finish on the AboutActivity it holds, so a handler can close that screen
 * later.
 */
package com.elleren.activity;

final class AboutFinishTask implements Runnable
{
    final AboutActivity activity;
    AboutFinishTask(AboutActivity activity) {
        this.activity = activity;
    }

    public final void run()
    {
        activity.finish();
    }
}
