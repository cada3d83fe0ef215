/*
 * Supplies the status page list with one row per StatusRow constant, in declaration order. Each
 * row shows a heading and a detail drawn from the current project, the main ECU definition, the
 * connection status or USB support. getView inflates and fills a new row from live data on every
 * call, so notifyDataSetChanged is enough to refresh the page. While no main ECU definition is
 * loaded, each row keeps its layout's default text.
 */
package com.elleren.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.definition.ControllerType;
import com.elleren.ecu.EcuSession;
import com.elleren.notification.ConnectionStatus;
import com.elleren.project.persisted.Project;

final class StatusPageAdapter extends BaseAdapter {
	
	final StatusPageFragment fragment;

	StatusPageAdapter(StatusPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final int getCount() {
		// The row count follows the enum, so a new constant adds a row; getView then needs a
		// matching case, or that row keeps its default text.
		return StatusRow.values().length;
	}

	@Override
	public final Object getItem(int i) {
		// Rows are built from their position alone, so no item objects or stable ids are supplied.
		return null;
	}

	@Override
	public final long getItemId(int i) {
		return 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {

		// Loads the view (row) into memory -- view is the entire row
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view is ignored and a new row is inflated each time, so state such as the
		// info button's visibility never carries over from another row.
		view = inflater.inflate(R.layout.status_page_row, viewGroup, false);

		// Loads the text areas into memory
		TextView textViewHeading = (TextView) view.findViewById(R.id.heading);
		TextView textViewDetail = (TextView) view.findViewById(R.id.detail);

		EcuSession definitions = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();

		if (definitions != null) {
			// The position is used as the enum ordinal, so list order is the enum's declaration
			// order.
			StatusRow row = StatusRow.values()[i];
			switch (row) {
			case STATUS_OVERVIEW:
				// The overview row is shown with an empty heading and an empty detail.
				textViewHeading.setText("");
				textViewDetail.setText("");
				break;
			case CURRENT_PROJECT:
				textViewHeading.setText(R.string.current_project);
				Project currentProject = ElleRenApplication.getProject();
				if (currentProject != null && currentProject.getName() != null) {
					textViewDetail.setText(currentProject.getName());
				} else {
					textViewDetail.setText(R.string.no_project);						
				}
				break;
			case CONNECTION_STATE:
				textViewHeading.setText(R.string.connection_status);
				String statusText = fragment.connection.getStatusText();
				// This placeholder text is hidden on the status page, leaving the detail empty
				// unless an error is added below.
				if (statusText.equals("See Status Page")) {
					statusText = "";
				}
				String statusSeparator = "";
				String databaseStatus = "";
				// Determine if there is an appropriate definition file, or display suitable error
				ConnectionStatus connectionStatusX = fragment.connection;
				// While the connection is not enabled, a red HTML message is added: a comms
				// problem if the ECU major version is unknown, otherwise a request to add a
				// matching .ini file to the external storage folder. The line break is added only
				// when some status text comes before the message.
				if (!connectionStatusX.isEnabled()) {
					if (!statusText.equals("")) {
						statusSeparator = "<br />";
					}
					
					if (ElleRenApplication.getProject().getECUSpecifics().getMajorECUVersion() == ControllerType.UNKNOWN) {
						databaseStatus = statusSeparator + "<font color='#EE0000'>" + fragment.getText(R.string.comms_problems) + "</font>";
					} else {
						databaseStatus = statusSeparator + "<font color='#EE0000'>A suitable .ini file isn't currently bundled with ElleRen for your ECU firmware version. Please add one to the " + Environment.getExternalStoragePublicDirectory("") + "/elleRen/ini/ folder.</font>";
					}
				}
				// fromHtml renders the font colour and line break tags as styled text.
				textViewDetail.setText(Html.fromHtml(statusText + databaseStatus));
				break;
			case ECU_SIGNATURE:
				textViewHeading.setText(R.string.ecu_signature);
				if (ElleRenApplication.getProject().getSignature() != null) {
					textViewDetail.setText(ElleRenApplication.getProject().getSignature());
				} else {
					textViewDetail.setText(R.string.none_yet);						
				}
				break;
			case ECU_VERSION:
				textViewHeading.setText(R.string.ecu_version);
				if (definitions.getDisplayName() != null) {
					textViewDetail.setText(definitions.getDisplayName());
				} else {
					textViewDetail.setText(R.string.none_yet);						
				}
				break;
			case LOADED_INI_FILE:
				textViewHeading.setText(R.string.loaded_ini_file);
				if (ElleRenApplication.getProject().getMatchedDefinitionFileName() != null) {
					textViewDetail.setText(ElleRenApplication.getProject().getMatchedDefinitionFileName());
				} else {
					textViewDetail.setText(R.string.none_yet);						
				}
				break;
			case INI_ERRORS:
				textViewHeading.setText(R.string.ini_errors);
				if (definitions != null) {
					// The count is the size of the definition's problem list; the plural resource
					// chooses the wording, for example the singular form for 1.
					int numErrors = definitions.getObservers().size();
					Resources resources = fragment.getResources(); 
					textViewDetail.setText(resources.getQuantityString(R.plurals.num_errors, numErrors, numErrors));

					// If any errors, display the button
					if (numErrors > 0) {
						// The info button is shown only when there are errors; tapping it opens
						// the error dialog.
						Button infoButton = (Button) view.findViewById(R.id.futherInfo);
						infoButton.setVisibility(View.VISIBLE);
						infoButton.setOnClickListener(new IniErrorsClickListener(this));
					}

				}
				break;

			case AVERAGE_POLL_RATE:
				textViewHeading.setText(R.string.average_poll_rate);
				// This row's detail is the data container's getVersion value.
				textViewDetail.setText(ElleRenApplication.getDataContainer().getVersion());
				break;
			case USB_STATUS:
				textViewHeading.setText(R.string.usb_status);

				// If the device doesn't usb host capabilities, advise them
				if (!ConnectionFactory.INSTANCE.hasUsbHost()) {
					textViewDetail.setText(R.string.usb_not_supported);
				} else if (!ConnectionFactory.INSTANCE.isUsbAvailable()) {
					// If their device supports it but no device attached
					textViewDetail.setText(R.string.usb_not_connected);
				} else {
					// Else advise a device is connected
					textViewDetail.setText(R.string.usb_connected);
				}
				
				break;
			case RECONNECT_COUNT:
				textViewHeading.setText(R.string.reconnects);
				textViewDetail.setText(Integer.toString(ElleRenApplication.getDataContainer().getReconnectCount()));
				break;
			}
		}
		return view;
	}
}
