/*
 * Form that converts between the ECU's stored required-fuel constant and a per-injection fuel
 * figure that the user edits. recomputeFuelAmount derives the shown figure from the stored
 * constant. recomputeReqFuel does the inverse: it writes the constant, pushes it to the
 * controller, then re-derives the figure, so the view shows what the stored value actually yields.
 * Changes to the divisor, injector-count or staging fields reach the form through ValueObserver
 * and rerun the inverse step.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ValueObserver;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.util.ConfigFieldLookup;
import com.elleren.util.NumberUtil;

public class ReqFuelForm extends TuningUiForm
  implements ValueObserver, View.OnClickListener
{
  private static final String TAG = ReqFuelForm.class.getName();
  private RangedVariable divisorEntry;
  private RangedVariable reqFuelEntry;
  double requiredFuel;
  TextView reqFuelView;
  private TextView downloadedView;

  @Override
  public final void setup(TuningActivityListener paramTuningActivityListener, ViewGroup paramViewGroup, Context paramContext, EcuSession paramEcuSession, String paramString)
  {
    this.controller = paramTuningActivityListener;
    this.reqFuelView = (TextView)paramViewGroup.findViewById(R.id.req_fuel);
    this.downloadedView = (TextView)paramViewGroup.findViewById(R.id.req_fuel_downloaded);
    Button localButton = (Button)paramViewGroup.findViewById(R.id.req_fuel_button);
    // The plain channel name is tried first; if "reqFuel" is absent the section suffix is
    // appended, so section "1" looks up "reqFuel1". The same rule picks the injector-count field
    // below.
    this.reqFuelEntry = ((RangedVariable)paramEcuSession.findChannel(paramEcuSession.findChannel("reqFuel") == null ? "reqFuel" + paramString : "reqFuel"));
    this.divisorEntry = ConfigFieldLookup.getDivider(paramEcuSession, paramString);
    this.injectorCountEntry = ((BitEnumField)paramEcuSession.findChannel(paramEcuSession.findChannel("nInjectors") == null ? "nInjectors" + paramString : "nInjectors"));
    this.cylinderCountEntry = ConfigFieldLookup.getInjectorStaging(paramEcuSession, paramString);
    // If any of the four fields is missing the form stays inert: it adds no observers and no
    // button or value click handlers, and release skips the nulls.
    if ((this.reqFuelEntry == null) || (this.divisorEntry == null) || (this.injectorCountEntry == null) || (this.cylinderCountEntry == null))
      return;
    this.downloadedView.setText(this.reqFuelEntry.formatCurrent());
    this.divisorEntry.addObserver(this);
    this.injectorCountEntry.addObserver(this);
    this.cylinderCountEntry.addObserver(this);
    recomputeFuelAmount();
    localButton.setOnClickListener(new ReqFuelClickListener(this, paramContext, paramEcuSession, paramString));
    this.reqFuelView.setTag(this.reqFuelEntry);
    this.reqFuelView.setOnClickListener(this);
  }

  private void recomputeFuelAmount()
  {
    // A divisor of 0 is read as 1 to avoid dividing by zero. Example: divisor 2, injector count 8,
    // staging value 0 and stored constant 3.5 give 8 / (2 × 1) × 3.5 = 14.0.
    int i = (int)this.divisorEntry.getLongValue();
    if (i == 0)
      i = 1;
    int j = (int)this.injectorCountEntry.getLongValue();
    double d = j / ((double)i * (1.0F + this.cylinderCountEntry.getValue()));
    this.requiredFuel = (d * this.reqFuelEntry.getValue());
    this.reqFuelView.setText(String.valueOf(NumberUtil.roundTo(this.requiredFuel, 2)));
  }

  @Override
  public final void release()
  {
    // fields missing from the definition stay null, and setup then observed none
    if (this.divisorEntry != null)
      this.divisorEntry.removeObserver(this);
    if (this.injectorCountEntry != null)
      this.injectorCountEntry.removeObserver(this);
    if (this.cylinderCountEntry != null)
      this.cylinderCountEntry.removeObserver(this);
  }

  private BitEnumField injectorCountEntry;
  private BitEnumField cylinderCountEntry;

  @Override
  public void onClick(View paramView)
  {
    this.controller.showNumericEntryDialog(this, ElleRenApplication.getAppContext().getString(R.string.required_fuel), this.reqFuelView.getText().toString());
    // valueView and field are set so that the inherited applyInput, reached from the override
    // below, finds field null and matches neither branch; the recompute does the real work.
    this.valueView = this.reqFuelView;
    this.field = null;
  }

  @Override
  public final void applyInput(String paramString)
  {
    try
    {
      // Non-numeric input is dropped without any change to the stored constant.
      this.requiredFuel = Float.parseFloat(paramString);
      super.applyInput(paramString);
      recomputeReqFuel();
      return;
    }
    catch (NumberFormatException localNumberFormatException)
    {
    }
  }

  @Override
  public final void onValueChanged()
  {
    // An observed field change keeps the user's figure fixed and recomputes the stored constant
    // from it.
    recomputeReqFuel();
  }

  final void recomputeReqFuel()
  {
    int i = (int)this.divisorEntry.getLongValue();
    if (i == 0)
      i = 1;
    int j = (int)this.injectorCountEntry.getLongValue();
    // This is the inverse of recomputeFuelAmount: with divisor 2, injector count 8, staging 0 and
    // a figure of 14.0, the constant becomes 1 × 2 × 14.0 / 8 = 3.5.
    double d = (double)(1.0F + this.cylinderCountEntry.getValue()) * i * this.requiredFuel / j;
    this.reqFuelEntry.setValue(0, (float)d);
    this.downloadedView.setText(String.valueOf(NumberUtil.roundTo(this.reqFuelEntry.getValue(), 2)));
    this.controller.applyChange(this.reqFuelEntry);
    this.controller.onConstantModified(this.reqFuelEntry.getPage());
    // Re-deriving from the stored constant replaces requiredFuel with the value the constant
    // really gives after setValue.
    recomputeFuelAmount();
  }
}
