/*
 * Form that shows the device clock, refreshed once a second by a named Timer whose task hops to
 * the UI thread. release cancels that timer, so it must follow setup.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ecu.EcuSession;
import com.elleren.tuningui.TuningActivityListener;

import java.util.Calendar;
import java.util.Timer;

public final class RtcForm extends TuningUiForm
{
  private Timer clockTimer;

  @Override
  public final void setup(TuningActivityListener paramTuningActivityListener, ViewGroup paramViewGroup, Context paramContext, EcuSession paramEcuSession, String paramString)
  {
    TextView localTextView1 = (TextView)paramViewGroup.findViewById(R.id.localAndroidTime);
    paramViewGroup.findViewById(R.id.currentMS3Time);
    Calendar localCalendar = Calendar.getInstance();
    ClockTextUpdater localClockTextUpdater = new ClockTextUpdater(this, localTextView1);
    this.clockTimer = new Timer("ClockUpdate");
    // first tick lands on the next full second
    int i = 999 - localCalendar.get(14);
    // The first run waits the computed delay; later runs follow 1000 ms apart at a fixed rate.
    this.clockTimer.scheduleAtFixedRate(new ClockTask(this, paramContext, localClockTextUpdater), i, 1000L);
  }

  @Override
  public final void release()
  {
    this.clockTimer.cancel();
  }
}
