/*
 * Dismiss listener for the dashboard's startup dialog; onDismiss takes no action, so dismissing
 * changes nothing in the activity.
 */
package com.elleren.dashboard;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener
{
    final DashboardActivity activity;
   
    DialogDismissListener(DashboardActivity a)
    {
        activity = a;
    }

   @Override
   public final void onDismiss(final DialogInterface dialog)
   {
   }
}
