/*
 * A view binding that, when applied, passes its stored view to bindEnumSpinner, which preselects
 * the panel's index and attaches the enum listener; the context is unused.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public final class EnumSpinnerBinding extends ViewBinding
{
  public EnumSpinnerBinding(View paramView)
  {
    super(paramView);
  }

  @Override
  public final void applyTo(TuningUiForm paramTuningUiForm, Context paramContext)
  {
    paramTuningUiForm.bindEnumSpinner(this.view);
  }
}
