/*
 * Click listener for the required-fuel button: each click opens a fresh numeric InputDialog whose
 * callback feeds the entered value back to the owning ReqFuelForm.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;

import com.elleren.ecu.EcuSession;
import com.elleren.tuningui.input.InputDialog;

final class ReqFuelClickListener
  implements View.OnClickListener
{
  final ReqFuelForm owner;
  private final Context context;
  private final EcuSession ecu;
  private final String section;

  ReqFuelClickListener(ReqFuelForm paramReqFuelForm, Context paramContext, EcuSession paramEcuSession, String paramString)
  {
    this.owner = paramReqFuelForm;
    this.context = paramContext;
    this.ecu = paramEcuSession;
    this.section = paramString;
  }

  @Override
  public final void onClick(View paramView)
  {
    InputDialog localReqFuelCalculationDialog = new InputDialog(this.context);
    // The callback reaches the form through this listener's owner field, so owner must stay set.
    localReqFuelCalculationDialog.setCallback(new ReqFuelDialogCallback(this));
    localReqFuelCalculationDialog.show();
  }
}
