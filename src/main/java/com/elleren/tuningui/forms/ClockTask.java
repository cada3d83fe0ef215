/*
 * Timer task that hands the stored updater to the UI thread on each tick; the context is cast to
 * Activity for runOnUiThread, so it must be one.
 */
package com.elleren.tuningui.forms;

import android.app.Activity;
import android.content.Context;

import java.util.TimerTask;

final class ClockTask extends TimerTask
{
  private final Context context;
  private final Runnable updater;

  ClockTask(RtcForm paramRtcForm, Context paramContext, Runnable paramRunnable)
  {
    this.context = paramContext;
    this.updater = paramRunnable;
  }

  @Override
  public final void run()
  {
    ((Activity)this.context).runOnUiThread(this.updater);
  }
}
