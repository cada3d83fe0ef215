/*
 * Links a seek bar to a ranged variable, mapping the bar's progress through NumberUtil.fromPercent
 * between the variable's lower and upper limits. Dragging updates only the local variable and its
 * label; the change is sent to the controller once the touch ends.
 */
package com.elleren.tuningui.forms;

import android.widget.SeekBar;
import android.widget.TextView;

import com.elleren.h.model.RangedVariable;
import com.elleren.util.NumberUtil;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final TuningUiForm parent;
  private final RangedVariable seekEntry;
  private final TextView valueView;

  SeekBarListener(TuningUiForm paramTuningUiForm, RangedVariable paramRangedVariable, TextView paramTextView)
  {
    this.parent = paramTuningUiForm;
    this.seekEntry = paramRangedVariable;
    this.valueView = paramTextView;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
    float f = NumberUtil.fromPercent(paramSeekBar.getProgress(), this.seekEntry.getLowerLimit(), this.seekEntry.getUpperLimit());
    this.seekEntry.setValue(0, f);
    this.valueView.setText(this.seekEntry.formatCurrent());
    this.parent.controller.applyChange(this.seekEntry);
    this.parent.controller.onConstantModified(this.seekEntry.getPage());
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // The fromUser flag is ignored, so programmatic progress changes also write the variable.
    float f = NumberUtil.fromPercent(paramSeekBar.getProgress(), this.seekEntry.getLowerLimit(), this.seekEntry.getUpperLimit());
    this.seekEntry.setValue(0, f);
    this.valueView.setText(this.seekEntry.formatCurrent());
  }
}
