/*
 * Robolectric tests of smaller screens, each starting the app through ScreensHost.start first.
 * They cover the about screen's version text and close on touch, the startup screen's timed move
 * to the dashboard, the Bluetooth device list choosing a paired device, a found device or nothing,
 * and the port editor's tabs.
 */
package com.elleren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MiscScreensTest {

	@Test
	public void aboutShowsTheVersionAndClosesOnTouch() throws Exception {
		ScreensHost.start();
		AboutActivity about = ScreensHost.fromDashboard(R.id.about, AboutActivity.class);
		// The expected text is built from the package's own versionName, so the test holds for any
		// version.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("Version " + version, ((TextView) about.findViewById(R.id.app_version_text)).getText().toString());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (10, 10) is enough to finish the about screen.
		about.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(about.isFinishing());
	}

	@Test
	public void startupIgnoresTouchAndOpensTheDashboard() throws Exception {
		ScreensHost.start();
		StartupActivity startup = ScreensHost.open(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class),
				StartupActivity.class);
		long now = SystemClock.uptimeMillis();
		startup.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// A touch alone does not finish startup. Two seconds of the main looper's clock do, and
		// the next started activity is then the dashboard.
		assertTrue(!startup.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(startup.isFinishing());
		assertEquals(DashboardActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deviceListReturnsAPairedOrFoundDevice() throws Exception {
		ScreensHost.start();
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted and the adapter enabled before the screen opens, so the
		// screen can list bonded devices and scan.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(paired).setName("ECU");
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

		DeviceListActivity list = ScreensHost.open(new Intent(app, DeviceListActivity.class), DeviceListActivity.class);
		ListView pairedList = (ListView) list.findViewById(R.id.paired_devices);
		// A paired row is the device name, a newline, then its address.
		assertEquals("ECU\n00:11:22:33:44:55", pairedList.getAdapter().getItem(0));

		list.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		BluetoothDevice found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
		shadowOf(found).setName("Logger");
		// FOUND adds the device and DISCOVERY_FINISHED ends the scan. Both are delivered only when
		// the main looper idles below.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		ShadowLooper.idleMainLooper();
		ListView newList = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(1, newList.getAdapter().getCount());
		assertEquals(list.getString(R.string.select_device), list.getTitle().toString());

		TextView row = (TextView) newList.getAdapter().getView(0, null, newList);
		// The adapter's own row view is passed to the click, as a tap on that row would pass it.
		newList.performItemClick(row, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The chosen address comes back as device_address and is also stored under
		// prefkey_ecu_bt_mac.
		assertEquals("AA:BB:CC:DD:EE:FF", shadowOf(list).getResultIntent().getStringExtra("device_address"));
		assertEquals("AA:BB:CC:DD:EE:FF", AppPreferences.getStringByResId(R.string.prefkey_ecu_bt_mac));
	}

	@Test
	public void deviceListTakesNoAddressFromTheNonePairedRow() throws Exception {
		ScreensHost.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		DeviceListActivity list = ScreensHost.open(new Intent(app, DeviceListActivity.class), DeviceListActivity.class);
		ListView pairedList = (ListView) list.findViewById(R.id.paired_devices);
		// With no bonded device, the first paired row holds the none_paired text. Clicking it
		// cancels without storing any address.
		TextView row = (TextView) pairedList.getAdapter().getView(0, null, pairedList);
		assertEquals(list.getString(R.string.none_paired), row.getText().toString());
		pairedList.performItemClick(row, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		assertNull(AppPreferences.getStringByResId(R.string.prefkey_ecu_bt_mac));
	}

	@Test
	public void portEditorShowsItsTabsAndOpensTheCurrentOne() throws Exception {
		ScreensHost.start();
		Application app = RuntimeEnvironment.getApplication();

		PortEditorActivity ports = ScreensHost.open(new Intent(app, PortEditorActivity.class), PortEditorActivity.class);
		ShadowTabHost tabs = shadowOf(ports.getTabHost());
		// All seven tags must be present, and the tab shown first must be pm3_injled.
		for (String tag : new String[] { "pm2_fidle", "pm3_injled", "pm4_accled", "pm5_warmupLED", "pt6_IAC1", "pt7_IAC1", "pa0_knocken" }) {
			assertNotNull(tabs.getSpecByTag(tag));
		}
		assertEquals("pm3_injled", tabs.getCurrentTabSpec().getTag());
		// The current tab's content intent must name PortEditorPrefActivity, or ScreensHost.open
		// throws.
		ScreensHost.open(shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent(), PortEditorPrefActivity.class);
	}
}
