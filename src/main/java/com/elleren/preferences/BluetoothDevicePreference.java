/*
 * Fills a list preference with the Bluetooth devices already bonded to the phone, showing each
 * device's name and storing its hardware address as the chosen value. With no adapter, entries and
 * values are left unset.
 */
package com.elleren.preferences;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Set;

public class BluetoothDevicePreference extends ListPreference {

    public BluetoothDevicePreference(Context context){
        this(context, null);
    }
    
	public BluetoothDevicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
        	Set<BluetoothDevice> devices = adapter.getBondedDevices();
    		// Names and addresses are parallel arrays sized from the bonded set, and idx keeps
    		// each name paired with its address. An empty set gives empty lists.
    		CharSequence[] names = new CharSequence[devices.size()];
    		CharSequence[] values = new CharSequence[devices.size()];
    		int idx = 0;
    		for(BluetoothDevice linkedDevice : devices){
    			names[idx] = linkedDevice.getName();
    			values[idx] = linkedDevice.getAddress();
    			idx++;
    		}
    		setEntries(names);
    		setEntryValues(values);
        }

	}
}
