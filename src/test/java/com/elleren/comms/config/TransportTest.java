/*
 * Drives each transport through the dashboard's Connect item and checks that the rpm channel then
 * moves. For Bluetooth, Robolectric shadows supply a bonded adapter, and DeviceListActivity is run
 * from the intent the dashboard started. Its result is fed back, and two daemon pump threads
 * bridge the shadow Bluetooth socket's pipes to a real TCP socket on rig.port. For USB, two shadow
 * UsbDevices are attached in turn, and the transport class chosen for each is checked. setUp only
 * builds the rig, because each test sets its connection type preference before calling open().
 */
package com.elleren.comms.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListView;

import com.elleren.PhoneHost;
import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.activity.DeviceListActivity;
import com.elleren.comms.service.ConnectionState;
import com.elleren.comms.service.EcuRig;
import com.elleren.ecu.EcuSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Each transport connects through the dashboard and polls the same ECU stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TransportTest {
	EcuRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new EcuRig();
	}

	@After
	public void tearDown() {
		// ConnectionFactory.INSTANCE is shared by every test in the JVM, so the USB flag set by
		// the USB test is reset here.
		ConnectionFactory.INSTANCE.usbHostSupported = false;
		rig.close();
	}

	/** No device picked yet: the Connect item opens the picker, then connects to the device picked. */
	@Test
	public void bluetoothPicksADeviceConnectsAndPolls() throws Exception {
		Context app = ElleRenApplication.getAppContext();
		// The Bluetooth runtime permissions are granted on the application before any adapter call
		// in this test.
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice ecuDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(ecuDevice).setName("ECU");
		// The bonded set holds only ecuDevice, so the picker's paired list ends up with exactly
		// one row, which the await below relies on.
		shadowOf(adapter).setBondedDevices(Collections.singleton(ecuDevice));
		AppPreferences.putStringByResId(R.string.prefkey_connection_type, "BT");
		rig.open();

		rig.tapConnect();
		// No MAC is stored yet, so the tap starts DeviceListActivity for a result instead of
		// connecting; the same intent is reused when the result is delivered.
		Intent pick = shadowOf(rig.dashboard).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		ListView paired = picker.findViewById(R.id.paired_devices);
		PhoneHost.await(() -> paired.getChildCount() == 1, 2000);
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		// Clicking the only row stores that device's address under prefkey_ecu_bt_mac.
		assertEquals("00:11:22:33:44:55", AppPreferences.getStringByResId(R.string.prefkey_ecu_bt_mac));
		// The picker's answer replays the Connect item. The test plays the remote device: it
		// carries the link's bytes to and from the stand-in.
		shadowOf(rig.dashboard).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Waits until the transport's private connectedRunnable field is set; its socket field is
		// the shadow socket bridged below.
		PhoneHost.await(() -> rig.transport() != null && ReflectionHelpers.getField(rig.transport(), "connectedRunnable") != null, 5000);
		ShadowBluetoothSocket link = shadowOf((BluetoothSocket) ReflectionHelpers.getField(
				ReflectionHelpers.getField(rig.transport(), "connectedRunnable"), "socket"));
		// Each pump direction is a separate daemon thread: app writes go from the socket's output
		// sink into TCP, and ECU replies go from TCP into the socket's input feeder.
		Socket tcp = new Socket("127.0.0.1", rig.port);
		pump(link.getOutputStreamSink(), tcp.getOutputStream());
		pump(tcp.getInputStream(), link.getInputStreamFeeder());
		// R.id.update_project answers the tune-mismatch dialog if one appears.
		rig.awaitConnected(R.id.update_project);
		poll();
		tcp.close();
	}

	@Test
	public void ftdiAndPl2303ConnectAndPoll() throws Exception {
		shadowOf(ElleRenApplication.getAppContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
		ConnectionFactory.INSTANCE.usbHostSupported = true;
		AppPreferences.putStringByResId(R.string.prefkey_connection_type, "USB");
		rig.open();
		UsbManager usb = (UsbManager) ElleRenApplication.getAppContext().getSystemService(Context.USB_SERVICE);
		// Each pair is a vendor id and product id; the first must yield FtdiConnection and the
		// second Pl2303Connection, as the assert below checks.
		for (int[] id : new int[][] {{0x0403, 0x6001}, {0x067B, 0x2303}}) {
			UsbDevice adapter = Shadow.newInstanceOf(UsbDevice.class);
			// The device name takes the product id mod 10: 0x6001 is 24577, giving
			// /dev/bus/usb/001/007, and 0x2303 is 8963, giving /dev/bus/usb/001/003, so the two
			// devices never share a name.
			ReflectionHelpers.setField(adapter, "mName", "/dev/bus/usb/001/00" + id[1] % 10);
			ReflectionHelpers.setField(adapter, "mVendorId", id[0]);
			ReflectionHelpers.setField(adapter, "mProductId", id[1]);
			// The true argument attaches the device with USB permission already granted.
			shadowOf(usb).addOrUpdateUsbDevice(adapter, true);
			rig.connect();
			poll();
			assertEquals(id[0] == 0x0403 ? FtdiConnection.class : Pl2303Connection.class, rig.transport().getClass());
			// While connected, the tap disconnects; the device is detached only after
			// DISCONNECTED, so the next loop sees a single attached adapter.
			rig.tapConnect();
			rig.awaitState(ConnectionState.DISCONNECTED, 5000);
			shadowOf(usb).removeUsbDevice(adapter);
		}
	}

	private void poll() {
		EcuSession session = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
		Set<Float> rpms = new HashSet<>();
		// Set.add runs on every check because it comes first in the &&; the lambda is true only
		// when a new value was just added and four distinct rpm values exist.
		PhoneHost.await(() -> rpms.add(session.findVariable("rpm").getValue()) && rpms.size() > 3, 5000);
	}

	/**
	 * Carries bytes one way between the Bluetooth socket's pipes and the TCP link to the stand-in.
	 * It polls: a pipe's reader otherwise wakes only once a second unless the writer flushes.
	 */
	private static void pump(InputStream in, OutputStream out) {
		Thread pump = new Thread(() -> {
			byte[] buffer = new byte[256];
			try {
				while (true) {
					// The read is sized to available() and capped at the 256-byte buffer, so read
					// never blocks waiting for more.
					int n = Math.min(in.available(), buffer.length);
					if (n == 0) {
						// When nothing is waiting, the thread sleeps 2 ms and checks again.
						Thread.sleep(2);
						continue;
					}
					// An IOException, for example once the TCP socket is closed at the end of the
					// test, or an interrupt ends the loop silently.
					out.write(buffer, 0, in.read(buffer, 0, n));
					out.flush();
				}
			} catch (IOException | InterruptedException ignored) {
			}
		});
		// As a daemon, a pump still stuck in its loop never keeps the JVM alive after the tests
		// finish.
		pump.setDaemon(true);
		pump.start();
	}
}
