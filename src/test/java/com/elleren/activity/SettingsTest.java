/*
 * Robolectric tests of the settings screens, each starting the app through ScreensHost.start
 * first. App and comms settings are changed through their preferences and checked in
 * AppPreferences. An ECU setting choice is stored as flags and applied when leaving the screen
 * reloads the project. A CAN device is added with an .ini picked through the file picker, saved,
 * and deleted again.
 */
package com.elleren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.VariableInfo;
import com.elleren.gauge.Gauge;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {

	@Test
	public void appAndCommsSettingsAreStoredAndApplied() throws Exception {
		Project project = ScreensHost.start();
		AppSettingsActivity app = ScreensHost.fromDashboard(R.id.app_settings, AppSettingsActivity.class);
		// The USB baud rate entry is enabled exactly when ConnectionFactory reports a USB host.
		assertEquals(ConnectionFactory.INSTANCE.hasUsbHost(), find(app, R.string.prefkey_usb_baud_rate).isEnabled());
		choose(find(app, R.string.prefkey_connection_type), "WIFI");
		assertEquals("WIFI", AppPreferences.getStringByResId(R.string.prefkey_connection_type));

		// Dropbox: ticking opens the sign-in, whose answer ticks the box
		CheckBoxPreference dropbox = (CheckBoxPreference) find(app, R.string.prefkey_enable_dropbox_is_selected);
		// Preference.onClick is protected, so it is called by reflection to act as a tap. Instead
		// of ticking, the box starts a sign-in activity for a result.
		ReflectionHelpers.callInstanceMethod(dropbox, "onClick");
		Intent link = shadowOf(app).getNextStartedActivityForResult().intent;
		// Handing back RESULT_OK with no data is enough for the success toast and the ticked box.
		shadowOf(app).receiveResult(link, Activity.RESULT_OK, null);
		assertEquals("Dropbox account linked successfully!", ShadowToast.getTextOfLatestToast());
		assertTrue(dropbox.isChecked());

		// comms advanced settings, opened by the screen's own entry
		Intent advanced = null;
		// Walks the root adapter's items in order and takes the intent of the first Preference
		// that has one. Items that are not Preferences are passed over.
		for (int i = 0; advanced == null; i++) {
			advanced = app.getPreferenceScreen().getRootAdapter().getItem(i) instanceof Preference
					? ((Preference) app.getPreferenceScreen().getRootAdapter().getItem(i)).getIntent() : null;
		}
		CommsAdvancedSettingsActivity comms = ScreensHost.open(advanced, CommsAdvancedSettingsActivity.class);
		EditTextPreference delay = (EditTextPreference) find(comms, R.string.prefkey_inter_write_delay_value);
		EcuSession session = project.getECUDefinitionProvider().getMainDefinition();
		// The delay starts as automatic at 0 ms. Clicking its auto box lets the typed 25 take
		// effect, and the summary then reads 25 ms.
		assertEquals("Automatically set to 0ms", delay.getSummary().toString());
		ReflectionHelpers.callInstanceMethod(find(comms, R.string.prefkey_inter_write_delay_is_auto_selected), "onClick");
		delay.setText("25");
		assertEquals("25 ms", delay.getSummary().toString());
		assertEquals(25, session.getErrorCount());
		EditTextPreference read = (EditTextPreference) find(comms, R.string.prefkey_inter_opch_read_delay_value);
		ReflectionHelpers.callInstanceMethod(find(comms, R.string.prefkey_inter_opch_read_delay_is_auto_selected), "onClick");
		read.setText("7");
		assertEquals(7, session.getStatus());
	}

	@Test
	public void ecuSettingsWriteFlagsAndRereadTheProject() throws Exception {
		Project project = ScreensHost.start();
		ECUSettingsActivity ecu = ScreensHost.fromDashboard(R.id.ecu_settings, ECUSettingsActivity.class);
		PreferenceGroup settings = (PreferenceGroup) ecu.getPreferenceScreen().findPreference("ecu_settings");
		ListPreference units = null;
		// Keeps the last preference titled Temperature units in the ecu_settings group.
		for (int i = 0; i < settings.getPreferenceCount(); i++) {
			if ("Temperature units".equals(settings.getPreference(i).getTitle())) {
				units = (ListPreference) settings.getPreference(i);
			}
		}
		choose(units, "CELSIUS");
		// Each option is stored under its own flag key: CELSIUS, the one chosen, as "true" and
		// DEFAULT as "false".
		assertEquals("true", AppPreferences.getStringValue("ecu_setting_CELSIUS"));
		assertEquals("false", AppPreferences.getStringValue("ecu_setting_DEFAULT"));

		// Leaving the screen reloads the project. Once it is valid again, the flag is in its ECU
		// specifics and cltGauge's maximum is 130.
		ecu.onBackPressed();
		ScreensHost.awaitValid(project);
		assertEquals("true", project.getECUSpecifics().getFlags().get("ecu_setting_CELSIUS"));
		for (Gauge gauge : project.getECUDefinitionProvider().getMainDefinition().getProfileCatalog().getGauges()) {
			if (gauge.getName().equals("cltGauge")) {
				assertEquals(130f, gauge.getMaximum().floatValue(), 0.01f);
			}
		}
	}

	@Test
	public void canDeviceIsAddedWithItsIniAndDeleted() throws Exception {
		Project project = ScreensHost.start();
		Intent intent = new Intent().setClassName("com.dtadroid", CANDevicesActivity.class.getName());
		CANDevicesActivity can = ScreensHost.open(intent, CANDevicesActivity.class);
		// New adds an entry, selected as New device. The name and spinner position 4 are then
		// filled in as a user would.
		can.findViewById(R.id.new_button).performClick();
		ShadowLooper.idleMainLooper();
		Spinner devices = (Spinner) can.findViewById(R.id.current_can_device);
		assertEquals("New device", devices.getSelectedItem());
		((EditText) can.findViewById(R.id.can_device_name)).setText("Wide band-1");
		((Spinner) can.findViewById(R.id.can_device_can_id)).setSelection(4);

		// browse: up from the ini folder, back into it, pick an .ini
		can.findViewById(R.id.browse_button).performClick();
		Intent browse = shadowOf(can).getNextStartedActivityForResult().intent;
		// The picker was started for a result. Once it finishes, its result code and intent are
		// passed back to the CAN screen by receiveResult.
		FilePickerActivity picker = ScreensHost.open(browse, FilePickerActivity.class);
		picker.onBackPressed();
		ShadowListView list = shadowOf(picker.getListView());
		// Rows are found by the text they contain, so the first row containing ini is opened
		// before the .ini file is picked.
		list.performItemClick(list.findIndexOfItemContainingText("ini"));
		list.performItemClick(list.findIndexOfItemContainingText("AndroidSensors.ini"));
		assertTrue(picker.isFinishing());
		shadowOf(can).receiveResult(browse, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		can.findViewById(R.id.save_button).performClick();
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		// Wide band-1 is saved as Wideband1.ini in the msq folder, and that name is also the
		// device's label.
		File ini = new File(project.getMsqDirectory(), "Wideband1.ini");
		assertTrue(ini.length() > 0);
		VariableInfo device = project.getCanDevices().get(0);
		assertEquals("Wide band-1", device.getName());
		assertEquals("Wideband1.ini", device.getLabel());
		assertEquals(5, device.getSize());
		assertTrue(project.canDevicesHaveChanged());

		// Delete removes the device from the project and its .ini file from disk.
		can.findViewById(R.id.delete_button).performClick();
		assertEquals(0, project.getCanDevices().size());
		assertFalse(ini.exists());
	}

	private static Preference find(PreferenceActivity screen, int key) {
		Preference pref = screen.findPreference(screen.getString(key));
		// A missing key fails here, rather than as a NullPointerException in the caller.
		assertNotNull(pref);
		return pref;
	}

	/** What the list's dialog does with a choice. */
	private static void choose(Preference pref, String value) {
		ListPreference list = (ListPreference) pref;
		// callChangeListener is protected and called by reflection. The value is set only when the
		// listener accepts it, so a rejected value leaves the stored one unchanged.
		if (ReflectionHelpers.<Boolean>callInstanceMethod(list, "callChangeListener",
				ReflectionHelpers.ClassParameter.from(Object.class, value))) {
			list.setValue(value);
		}
	}
}
