/*
 * Base for bindings kept in a view's tag: each holds the view it was built with and applies that
 * view to a form.
 */
package com.elleren.tuningui.binding;

import android.content.Context;
import android.view.View;

import com.elleren.tuningui.forms.TuningUiForm;

public abstract class ViewBinding
{
  protected View view;

  ViewBinding(View paramView)
  {
    this.view = paramView;
  }

  public abstract void applyTo(TuningUiForm paramTuningUiForm, Context paramContext);
}
