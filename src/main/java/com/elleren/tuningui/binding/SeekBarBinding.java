/*
 * A view binding that, when applied, passes its stored view to bindSeekBar, which connects the
 * tagged variable to the bar and its value label.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public final class SeekBarBinding extends ViewBinding
{
  public SeekBarBinding(View paramView)
  {
    super(paramView);
  }

  @Override
  public final void applyTo(TuningUiForm paramTuningUiForm, Context paramContext)
  {
    paramTuningUiForm.bindSeekBar(this.view);
  }
}
