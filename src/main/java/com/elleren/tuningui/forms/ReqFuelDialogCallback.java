/*
 * Receives the dialog's number, stores it as the form's required fuel and shows it unrounded, then
 * recomputes; the recompute overwrites that text with a two-decimal value.
 */
package com.elleren.tuningui.forms;

import com.elleren.tuningui.input.InputDialogCallback;

final class ReqFuelDialogCallback
  implements InputDialogCallback
{
  final ReqFuelClickListener parent;

  ReqFuelDialogCallback(ReqFuelClickListener paramReqFuelClickListener)
  {
    this.parent = paramReqFuelClickListener;
  }

  @Override
  public final void onValueChanged(double paramDouble)
  {
    this.parent.owner.requiredFuel = paramDouble;
    this.parent.owner.reqFuelView.setText(String.valueOf(paramDouble));
    this.parent.owner.recomputeReqFuel();
  }
}
