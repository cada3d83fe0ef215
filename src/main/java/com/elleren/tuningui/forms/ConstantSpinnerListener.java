/*
 * Selection listener for spinners whose items each carry a map from channel name to value.
 * Choosing an item writes every named value into the ECU definition and pushes each change through
 * the form's controller. It shares the parent form's pendingViews set, so the first callback per
 * spinner is skipped, as it is for the form's own spinners.
 */
package com.elleren.tuningui.forms;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.dialog2.ItemListPanel;
import com.elleren.ecu.ConstantMap;
import com.elleren.h.model.RangedVariable;

import java.util.Iterator;
import java.util.Map;

final class ConstantSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  final TuningUiForm parent;
  private final ItemListPanel constantOptions;

  ConstantSpinnerListener(TuningUiForm paramTuningUiForm, ItemListPanel paramItemListPanel)
  {
    this.parent = paramTuningUiForm;
    this.constantOptions = paramItemListPanel;
  }

  @Override
  public final void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (this.parent.pendingViews.add(paramAdapterView))
      return;
    Iterator localIterator1 = this.constantOptions.getItems().get(paramInt).getValues().entrySet().iterator();
    while (true)
    {
      if (!localIterator1.hasNext())
        return;
      Map.Entry localEntry = (Map.Entry)localIterator1.next();
      String str = (String)localEntry.getKey();
      RangedVariable localRangedVariable = (RangedVariable)this.parent.ecuDefinition.findChannel(str);
      // Names the ECU definition does not know are skipped. The rest are applied and refreshed one
      // entry at a time.
      if (localRangedVariable == null)
        continue;
      localRangedVariable.setValue(0, ((Float)localEntry.getValue()).floatValue());
      this.parent.controller.applyChange(localRangedVariable);
      this.parent.controller.onConstantRefreshed(localRangedVariable.getPage());
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> paramAdapterView)
  {
  }
}
