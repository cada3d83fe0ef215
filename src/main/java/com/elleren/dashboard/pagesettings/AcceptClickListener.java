/*
 * Accept handler for the widget settings dialog: it writes the dialog's edited channel list into
 * the component, calls releaseView on the component, then closes the dialog.
 */
package com.elleren.dashboard.pagesettings;

import android.view.View;

import com.elleren.gauge.GaugeBase;

import java.util.ArrayList;
import java.util.List;

final class AcceptClickListener implements View.OnClickListener
{
	final WidgetSettingsDialog dialog;

	AcceptClickListener(WidgetSettingsDialog widgetSettingsDialog)
	{
		dialog = widgetSettingsDialog;
	}

	@Override
	public void onClick(View v)
	{
		List<GaugeBase> channels = new ArrayList<GaugeBase>();
		dialog.model.setVariables(dialog.channels);
		dialog.model.releaseView();
		dialog.dismiss();
	}
}
