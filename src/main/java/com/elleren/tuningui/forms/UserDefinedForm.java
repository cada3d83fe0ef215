/*
 * Form assembled from its container's children: each direct child whose tag holds a ViewBinding is
 * applied to this form, which wires clicks, spinners, seek bars and command buttons.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.ViewGroup;

import com.elleren.ecu.EcuSession;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.tuningui.binding.ViewBinding;

public final class UserDefinedForm extends TuningUiForm
{
  @Override
  public final void setup(TuningActivityListener paramTuningActivityListener, ViewGroup paramViewGroup, Context paramContext, EcuSession paramEcuSession, String paramString)
  {
    super.setup(paramTuningActivityListener, paramViewGroup, paramContext, paramEcuSession, paramString);
    this.controller = paramTuningActivityListener;
    for (int i = 0; ; i++)
    {
      if (i >= paramViewGroup.getChildCount())
        return;
      // Only direct children are checked, so views nested deeper are not visited, and children
      // with no tag are skipped.
      ViewBinding localViewBinding = (ViewBinding)paramViewGroup.getChildAt(i).getTag();
      if (localViewBinding == null)
        continue;
      localViewBinding.applyTo(this, paramContext);
    }
  }
}
