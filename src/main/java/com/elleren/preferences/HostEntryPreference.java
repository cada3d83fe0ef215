/*
 * Edit-text preference for an IPv4 host address. HostInputFilter limits the input to a dotted
 * quad, and HostTextWatcher adds the dots while the user types. The default value is the Wi-Fi
 * DHCP gateway rather than any value from XML.
 */
package com.elleren.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.preference.EditTextPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.elleren.ElleRenApplication;

/**
 * The lint suppression covers the locale-less String.format used to build the address.
 */
@SuppressLint("DefaultLocale")
public class HostEntryPreference extends EditTextPreference {

	public HostEntryPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		configureInput();
	}

	public HostEntryPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		 
		configureInput();
	}
	
	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		// Attempt to retrieve the gateway IP of the wifi network
		final WifiManager wManager = (WifiManager) ElleRenApplication.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            final int ip = wManager.getDhcpInfo().gateway;
            
            final int[] ipBytes = new int[4];
            ipBytes[3] = ip >>> 24 & 0xff;
            ipBytes[2] = ip >>> 16 & 0xff;
            ipBytes[1] = ip >>> 8 & 0xff;
            ipBytes[0] = ip & 0xff;
            
            return String.format("%d.%d.%d.%d", ipBytes[0], ipBytes[1], ipBytes[2], ipBytes[3]);
        }
        
        // Default to something known
        return "0.0.0.0";
	}
	
	
	/**
	 * Both constructors call this after super, once the edit text exists. The phone input class
	 * gives a numeric keypad.
	 */
	private void configureInput(){
		getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		getEditText().setFilters(new InputFilter[] { new HostInputFilter(this) });
		getEditText().addTextChangedListener(new HostTextWatcher(this));
	}
}
