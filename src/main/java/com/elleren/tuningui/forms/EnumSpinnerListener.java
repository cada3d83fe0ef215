/*
 * Selection listener for a select panel's spinner. It writes the chosen primary variable's
 * position into the variable that the panel's binding resolves to, then applies the change and
 * marks its page modified. The first callback per spinner is swallowed through the parent's shared
 * pendingViews set.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.dialog2.SelectPanel;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;

final class EnumSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  final TuningUiForm parent;
  private final SelectPanel enumOptions;

  EnumSpinnerListener(TuningUiForm paramTuningUiForm, SelectPanel paramSelectPanel)
  {
    this.parent = paramTuningUiForm;
    this.enumOptions = paramSelectPanel;
  }

  @Override
  public final void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (this.parent.pendingViews.add(paramAdapterView))
      return;
    // The options are the primary variables; the bound field takes the chosen one's position.
    Entity localEntity = this.enumOptions.getBinding().resolve();
    // A resolved entity that is not a RangedVariable, including null, leaves the selection without
    // effect.
    if ((localEntity instanceof RangedVariable))
    {
      RangedVariable localRangedVariable = (RangedVariable)localEntity;
      localRangedVariable.setValue(0, this.parent.ecuDefinition.getPrimaryVariables().get(paramAdapterView.getSelectedItemPosition()).position);
      this.parent.controller.applyChange(localRangedVariable);
      this.parent.controller.onConstantModified(localRangedVariable.getPage());
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> paramAdapterView)
  {
  }
}
