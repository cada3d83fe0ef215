package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.dialog2.SelectPanel;

/**
 * Listener for spinners bound from a SelectPanel.
 */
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
    // The first callback for a spinner only reports the initial selection and is ignored.
    if (this.parent.pendingViews.add(paramAdapterView))
      return;
    paramAdapterView.getSelectedItemPosition();
  }

  @Override
  public final void onNothingSelected(AdapterView<?> paramAdapterView)
  {
  }
}
