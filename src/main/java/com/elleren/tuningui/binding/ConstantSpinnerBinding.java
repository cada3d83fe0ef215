/*
 * A view binding that, when applied, passes its stored view to bindConstantSpinner, which attaches
 * a listener that writes a chosen item's values; the context is unused.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public final class ConstantSpinnerBinding extends ViewBinding
{
  public ConstantSpinnerBinding(View paramView)
  {
    super(paramView);
  }

  @Override
  public final void applyTo(TuningUiForm paramTuningUiForm, Context paramContext)
  {
    paramTuningUiForm.bindConstantSpinner(this.view);
  }
}
