/*
 * A view binding for config spinners; unlike its sibling bindings it forwards the context, which
 * bindConfigSpinner needs to build the spinner's adapter.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public final class SpinnerBinding extends ViewBinding
{
  public SpinnerBinding(View paramView)
  {
    super(paramView);
  }

  @Override
  public final void applyTo(TuningUiForm paramTuningUiForm, Context paramContext)
  {
    paramTuningUiForm.bindConfigSpinner(this.view, paramContext);
  }
}
