/*
 * A view binding that, when applied, passes its stored view to bindCommandButton, which wires the
 * button's tagged command and remembers it; the context is unused.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public final class CommandButtonBinding extends ViewBinding
{
  public CommandButtonBinding(View paramView)
  {
    super(paramView);
  }

  @Override
  public final void applyTo(TuningUiForm paramTuningUiForm, Context paramContext)
  {
    paramTuningUiForm.bindCommandButton(this.view);
  }
}
