/*
 * Click listener that sends the target of the CloseButton it was built with through the owning
 * form's controller, so each click issues that command once.
 */
package com.elleren.tuningui.forms;

import android.view.View;

import com.elleren.dialog2.CloseButton;

final class CommandButtonListener
  implements View.OnClickListener
{
  final TuningUiForm parent;
  private final CloseButton commandButton;

  CommandButtonListener(TuningUiForm paramTuningUiForm, CloseButton paramCloseButton)
  {
    this.parent = paramTuningUiForm;
    this.commandButton = paramCloseButton;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.parent.controller.sendCommand(this.commandButton.getTarget());
  }
}
