/*
 * Form for throttle-position calibration. It shows the closed and full-throttle ADC readings from
 * the project's ECU specifics, and its button asks the controller for a "tpsADC" value entry.
 * applyCalibration stores new min and max counts, refreshes both labels and logs them. When the
 * ECU reports isMS2 or isMS3, it also pushes the two TPS channels and queues a page read.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;
import com.elleren.project.persisted.Project;
import com.elleren.tuningui.TuningActivityListener;

public class TpsForm extends TuningUiForm
  implements View.OnClickListener
{
  private static final String TAG = TpsForm.class.getName();
  private TextView closedThrottleView;
  private TextView fullThrottleView;
  /**
   * This listener is kept apart from the inherited controller field, which this form does not
   * assign.
   */
  private TuningActivityListener controller2;
  private EcuSession ecu;

  @Override
  public final void setup(TuningActivityListener paramTuningActivityListener, ViewGroup paramViewGroup, Context paramContext, EcuSession paramEcuSession, String paramString)
  {
    this.controller2 = paramTuningActivityListener;
    this.ecu = paramEcuSession;
    this.closedThrottleView = ((TextView)paramViewGroup.findViewById(R.id.closedThrottleAdcCount));
    this.fullThrottleView = ((TextView)paramViewGroup.findViewById(R.id.fullThrottleAdcCount));
    Project localProject = ElleRenApplication.getProject();
    this.closedThrottleView.setText(localProject.getECUSpecifics().getTpsMinAdcAsFormattedString(this.ecu));
    this.fullThrottleView.setText(localProject.getECUSpecifics().getTpsMaxAdcAsFormattedString(this.ecu));
    paramViewGroup.findViewById(R.id.button).setOnClickListener(this);
  }

  @Override
  public void onClick(View paramView)
  {
    // Only the calibration button is handled; other ids passed here are ignored.
    if (paramView.getId() == R.id.button)
      this.controller2.showValueEntryDialog(this, "tpsADC");
  }

  public final void applyCalibration(int paramInt1, int paramInt2)
  {
    Project localProject = ElleRenApplication.getProject();
    localProject.getECUSpecifics().setTpsCalibration(paramInt1, paramInt2, this.ecu);
    CharSequence localCharSequence1 = localProject.getECUSpecifics().getTpsMinAdcAsFormattedString(this.ecu);
    CharSequence localCharSequence2 = localProject.getECUSpecifics().getTpsMaxAdcAsFormattedString(this.ecu);
    DebugLog.getInstance().logDebug("Apply TPS calibration values: min " + localCharSequence1 + " max " + localCharSequence2);
    this.closedThrottleView.setText(localCharSequence1);
    this.fullThrottleView.setText(localCharSequence2);
    // Other ECU types keep the calibration in the project only, and no channel is written.
    if ((!localProject.getECUSpecifics().isMS2()) && (!localProject.getECUSpecifics().isMS3()))
      return;
    this.controller2.applyChange(this.ecu.getTpsMinChannel());
    this.controller2.applyChange(this.ecu.getTpsMaxChannel());
    // The page to read is taken from the min channel only.
    CommandDispatcher.queueRead(this.ecu, this.ecu.getTpsMinChannel().getPage());
  }
}
