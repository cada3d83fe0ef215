/*
 * Runnable that writes the current device time into a text view as full month name, two-digit day,
 * year and 24-hour time in US locale; it must run on the UI thread.
 */
package com.elleren.tuningui.forms;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class ClockTextUpdater
  implements Runnable
{
  private final TextView clockView;

  ClockTextUpdater(RtcForm paramRtcForm, TextView paramTextView)
  {
    this.clockView = paramTextView;
  }

  @Override
  public final void run()
  {
    this.clockView.setText(new SimpleDateFormat("MMMM dd yyyy - HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
  }
}
