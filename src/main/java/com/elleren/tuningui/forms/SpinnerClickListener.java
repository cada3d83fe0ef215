/*
 * Click listener that lets a whole row open its spinner's dropdown, doing nothing while the
 * spinner is disabled.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.Spinner;

final class SpinnerClickListener
  implements View.OnClickListener
{
  private final Spinner spinner;

  SpinnerClickListener(TuningUiForm paramTuningUiForm, Spinner paramSpinner)
  {
    this.spinner = paramSpinner;
  }

  @Override
  public final void onClick(View paramView)
  {
    if (!this.spinner.isEnabled())
      return;
    this.spinner.performClick();
  }
}
