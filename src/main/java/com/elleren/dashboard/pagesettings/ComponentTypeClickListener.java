/*
 * Turns the choice made in the new component dialog into a default component and hands it to the
 * host activity through onWidgetDeselected. Index 0 creates a gauge, 1 a multiple-row component
 * and 2 an image component.
 */
package com.elleren.dashboard.pagesettings;

import android.content.DialogInterface;

import com.elleren.dashboard.DashboardEditorListener;
import com.elleren.dashboard.component.GaugeComponent;
import com.elleren.dashboard.component.ImageComponent;
import com.elleren.dashboard.component.MultipleRowComponent;
import com.elleren.dashboard.component.SvgComponent;
import com.elleren.h.lookup.GaugeRegistry;

final class ComponentTypeClickListener implements DialogInterface.OnClickListener
{
	final NewComponentDialog dialog;

	ComponentTypeClickListener(NewComponentDialog newComponentDialog)
	{
		dialog = newComponentDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		final GaugeRegistry registry = GaugeRegistry.INSTANCE;
		SvgComponent selectedWidget = null;
		
		// Any other index leaves selectedWidget null, and that null is still passed to the
		// activity.
		switch (which)
		{
			case 0: // Add gauge
			{
				selectedWidget = GaugeComponent.createDefault();
				break;
			}
			case 1:
			{
				selectedWidget = MultipleRowComponent.createDefault();
				break;
			}
			case 2:
			{
				selectedWidget = ImageComponent.createDefault();
				break;
			}
		}

		// Hand the chosen widget to the main activity
		((DashboardEditorListener)dialog.getActivity()).onWidgetDeselected(selectedWidget);
	}
}
