/*
 * Shows two lists: the paired devices, filled at once, and the devices a scan finds. The scan
 * button, the row taps and the discovery broadcasts are handled by helper objects that are given
 * this activity. Those helpers can reach the package-visible fields and startDiscovery. The
 * discovery receiver lives from onCreate to onDestroy, and onDestroy also stops any scan still
 * running.
 */
package com.elleren.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dtadroid.R;

/**
 * Lists the paired Bluetooth devices and, after a scan, the other devices found. A tap on one
 * returns its address in the result extra "device_address" and stores it as the ECU's.
 */
public class DeviceListActivity extends Activity {

	BluetoothAdapter bluetoothAdapter;
	ArrayAdapter<String> deviceArrayAdapter;
	private BroadcastReceiver discoveryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BluetoothDiscoveryReceiver turns the progress indicator off when the scan ends.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Backing out returns no address.
		setResult(Activity.RESULT_CANCELED);

		findViewById(R.id.button_scan).setOnClickListener(new ViewHideListener(this));

		ArrayAdapter<String> pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(pairedAdapter);
		// Both lists use the same kind of click listener, so a paired device and a found device
		// are handled alike.
		pairedList.setOnItemClickListener(new DeviceClickListener(this));

		deviceArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(deviceArrayAdapter);
		newList.setOnItemClickListener(new DeviceClickListener(this));

		discoveryReceiver = new BluetoothDiscoveryReceiver(this);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// ACTION_FOUND arrives once per found device, and ACTION_DISCOVERY_FINISHED arrives when
		// the scan ends.
		registerReceiver(discoveryReceiver, filter);

		// Rows read "name\naddress", the form DeviceClickListener takes the address from.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			pairedAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		// With no paired devices, a single placeholder row fills the list.
		if (pairedAdapter.getCount() == 0) {
			pairedAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A scan keeps running after the activity unless it is cancelled. The unregister call
		// matches registerReceiver in onCreate.
		bluetoothAdapter.cancelDiscovery();
		unregisterReceiver(discoveryReceiver);
	}

	/**
	 * Starts a scan for devices; BluetoothDiscoveryReceiver lists what it finds.
	 */
	final void startDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		// A scan already running is cancelled first, so the new one restarts from scratch.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}
}
