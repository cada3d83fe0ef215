/*
 * A view binding that, when applied to a form, passes its stored view to the form's bindClick and
 * ignores the context.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public final class ClickBinding extends ViewBinding
{
  public ClickBinding(View paramView)
  {
    super(paramView);
  }

  @Override
  public final void applyTo(TuningUiForm paramTuningUiForm, Context paramContext)
  {
    paramTuningUiForm.bindClick(this.view);
  }
}
