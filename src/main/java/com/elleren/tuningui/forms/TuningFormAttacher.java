/*
 * Walks a list of tuning items and, for each one that has a view, builds the form matching the
 * view's id. It sets that form up with the ECU definition found for the given name and the section
 * string, then registers it as a dependent of the item. Items without a view, and views whose id
 * matches none of the four cases, get no form.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.ViewGroup;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.tuningui.item.TuningItem;

import java.util.Iterator;
import java.util.List;

public final class TuningFormAttacher
{
  public static void attachForms(TuningActivityListener paramTuningActivityListener, List<TuningItem> paramList, Context paramContext, String paramString1, String paramString2)
  {
    Iterator localIterator = paramList.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      TuningItem localTuningItem = (TuningItem)localIterator.next();
      if (!localTuningItem.hasView())
        continue;
      // The definition is looked up again for every item that has a view, using the first string
      // argument.
      EcuSession localEcuSession = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(paramString1);
      switch (localTuningItem.getView().getId())
      {
      default:
        break;
      case R.id.tuning_ui_form_special_rtc:
        RtcForm localRtcForm = new RtcForm();
        // Each form receives the item's view cast to ViewGroup, so these ids must belong to
        // container views.
        localRtcForm.setup(paramTuningActivityListener, (ViewGroup)localTuningItem.getView(), paramContext, localEcuSession, paramString2);
        localTuningItem.addDependent(localRtcForm);
        break;
      case R.id.tuning_ui_form_special_tps:
        TpsForm localTpsForm = new TpsForm();
        localTpsForm.setup(paramTuningActivityListener, (ViewGroup)localTuningItem.getView(), paramContext, localEcuSession, paramString2);
        localTuningItem.addDependent(localTpsForm);
        break;
      case R.id.tuning_ui_form_special_reqfuel:
        ReqFuelForm localReqFuelForm = new ReqFuelForm();
        localReqFuelForm.setup(paramTuningActivityListener, (ViewGroup)localTuningItem.getView(), paramContext, localEcuSession, paramString2);
        localTuningItem.addDependent(localReqFuelForm);
        break;
      case R.id.tuning_ui_form_regular_user_defined:
        UserDefinedForm localUserDefinedForm = new UserDefinedForm();
        localUserDefinedForm.setup(paramTuningActivityListener, (ViewGroup)localTuningItem.getView(), paramContext, localEcuSession, paramString2);
        localTuningItem.addDependent(localUserDefinedForm);
      }
    }
  }
}
