package com.elleren.comms.config;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.comms.ConnectionType;
import com.elleren.comms.UsbScanner;
import com.elleren.log.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for creating new connections to ECUs/Loggers.
 * It will examine the current operating environment to determine which
 * connections are available.
 * <p/>
 * Typical usage:
 *
 * <pre>
 * CommsTransport c = ConnectionFactory.INSTANCE.getConnection();
 * .....
 * c.connect();
 *
 * </pre>
 */
public enum ConnectionFactory {

    /**
     * Enum singleton: the constructor runs once, on first use of INSTANCE, and it needs the
     * application context to be set already because it calls getPackageManager on it.
     */
    INSTANCE;
    private final BroadcastReceiver usbReceiver;

    private final ConnectionType[] usbTypes = new ConnectionType[]{
            ConnectionType.USB_FTDI,
            ConnectionType.USB_PROLIFIC
    };
    private final ConnectionType[] bluetoothTypes = new ConnectionType[]{
            ConnectionType.BLUETOOTH
    };
    private final ConnectionType[] networkTypes = new ConnectionType[]{
            ConnectionType.NETWORK
    };
    /**
     * This is the search order when the preference is none of "USB", "BT" or "WIFI". Network comes
     * first, then FTDI, PL2303 and Bluetooth, and the first type that yields an object wins.
     */
    private final ConnectionType[] allTypes = new ConnectionType[]{
            ConnectionType.NETWORK,
            ConnectionType.USB_FTDI,
            ConnectionType.USB_PROLIFIC,
            ConnectionType.BLUETOOTH,
    };
    /**
     * Package-private so UsbEventReceiver can read it. It is switched off for good if the USB
     * scanner fails to initialise, and after that no USB type is offered.
     */
    boolean usbHostSupported = false;
    private boolean bluetoothAvailable = false;
    private boolean ftdiAvailable = false;
    private boolean pl2303Available = false;
    private boolean networkAvailable = false;
    // Connection cache - makes sure we re-use existing connection objects wherever possible.
    private Map<ConnectionType, CommsTransport> connectionCache = new HashMap<ConnectionType, CommsTransport>();
    private ConnectivityManager connectivityManager;

    private ConnectionFactory() {
        Context context = ElleRenApplication.getAppContext();

        // Created before the feature checks because the field is final. It is only registered when
        // USB host mode is supported.
        usbReceiver = new UsbEventReceiver(this);

        // Check bluetooth availability
        bluetoothAvailable = (BluetoothAdapter.getDefaultAdapter() == null) ? false : true;

        usbHostSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            updateNetworkState();
        }

        if (usbHostSupported) {
            // Register a broadcast receiver to listen for the attachement and permission
            // granting of USB devices
            final IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // This custom action carries the permission result. UsbEventReceiver rescans only when
            // permission was granted for a device.
            filter.addAction("com.elleren.usb_permissions");
            // Registered on the application context, so the receiver is not tied to an activity's
            // lifetime.
            context.getApplicationContext().registerReceiver(usbReceiver, filter);

            // check if USB is available, even though we haven't seen a USB_DEVICE_ATTACHED yet.
            updateUsbState();
        }
    }

    @SuppressLint("InlinedApi")
    private void updateNetworkState() {
        int connType;

        // Network counts only when it is connected over Wi-Fi or Ethernet. Mobile data leaves it
        // false, so NETWORK yields no connection then.
        networkAvailable = (connectivityManager != null);

        if (networkAvailable) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                networkAvailable = false;
            } else {
                networkAvailable &= info.isConnected();
                connType = info.getType();
                networkAvailable &= connType == ConnectivityManager.TYPE_WIFI || connType == ConnectivityManager.TYPE_ETHERNET;
            }
        }
    }

    /**
     * Rescans USB devices and sets the FTDI and PL2303 flags. If the scanner cannot initialise,
     * host support is turned off and the flags keep their last values; the private getters then
     * hide them.
     */
    public final void updateUsbState() {
        if (usbHostSupported) {
            UsbScanner scanner = new UsbScanner();
            if (!scanner.hasUsbManager()) {
                // TODO : figure out better error handling
                usbHostSupported = false;
                return;
            }

            scanner.refreshDeviceList();

            if (scanner.hasNoDevices()) {
                ftdiAvailable = false;
                pl2303Available = false;
            } else {
                // Potentially trigger a permission dialog if we don't have
                // permission on the device
                scanner.scanDevices();
                ftdiAvailable = scanner.isEcuFound();
                pl2303Available = scanner.isProlificFound();
            }
        }
    }

    /**
     * See if USB support is available, via USB Host mode with a supported device.
     *
     * @return true if USB Host mode is supported and an FTDI or PL2303 device is available.
     */
    public final boolean isUsbAvailable() {
        boolean isAvailable = usbHostSupported && (isPl2303Available() || isFtdiAvailable());

        Log.d("ECUConnectionFactory", "USBAvailable is " + isAvailable);
        return isAvailable;
    }

    public final boolean hasUsbHost() {
        return usbHostSupported;
    }

    private boolean isPl2303Available() {
        // Reads false once host support is off, whatever the last scan left in the flag.
        return !usbHostSupported ? false : pl2303Available;
    }

    private boolean isFtdiAvailable() {
        return !usbHostSupported ? false : ftdiAvailable;
    }

    /**
     * Returns a configured instance of a {@link CommsTransport}
     * implementation that can be used for communications with ECUs
     *
     * @return the first available connection of the selected types, or null if there is none
     */
    public final CommsTransport getConnection() {
        CommsTransport connection = null;

        // Because the USB subsystem is event driven (ie. callbacks on device plugged in etc)
        // we can only update it's state when we come to ask for it.  It's also relatively expensive
        // so we don't want to do this again and again.
        if (usbHostSupported) {
            updateUsbState();
        }

        if (connectivityManager != null) {
            updateNetworkState();
        }

        // "USB", "BT" and "WIFI" narrow the search. Any other value, null included, falls back to
        // allTypes.
        String userSelection = AppPreferences.getStringByResId(R.string.prefkey_connection_type);
        ConnectionType ctypes[] = allTypes;

        if ("USB".equals(userSelection)) {
            ctypes = usbTypes;
        } else if ("BT".equals(userSelection)) {
            ctypes = bluetoothTypes;
        } else if ("WIFI".equals(userSelection)) {
            ctypes = networkTypes;
        }

        // Create a new object of the detected connection type
        for (ConnectionType type : ctypes) {
            // The loop stops at the first non-null object. A type that is unavailable or unusable
            // makes it move on to the next type.
            connection = getOrCreateConnection(type);
            if (connection != null) {
                Log.d("ECUConnectionFactory", "Got a connection object of type " + connection.getType().name());
                break;
            }
        }
        // Bluetooth, when chosen, is handed out even before it is set up, so that its activation
        // (enable Bluetooth, pick the device) can be requested.
        if (connection == null && ctypes == bluetoothTypes) {
            connection = connectionCache.get(ConnectionType.BLUETOOTH);
        }

        return connection;
    }
    
    /* Obtain a new connection object of the given type.  These connection objects are
     * expensive to create, however it is easy to have a leak condition by accidentally
     * re-creating connection objects when we get a screen rotation (for example).
     * To prevent this keep an internal cache of connection objects here and return an
     * existing object whenever possible.
     */

    private CommsTransport getOrCreateConnection(ConnectionType ctype) {
        CommsTransport connection = null;

        // Make sure we're exclusive on this, no pussyfooting about.
        synchronized (connectionCache) {
            // HashMap.get returns null both for a missing key and for a stored null. So a type
            // that was cached as unavailable takes this branch again, and its availability is
            // checked on every call.
            connection = connectionCache.get(ctype);
            if (connection == null) {
                switch (ctype) {
                    case NETWORK:
                        if (networkAvailable) {
                            connection = new SocketConnection();
                            DebugLog.getInstance().logDebug("Created Socket connection object");
                        }
                        break;
                    case USB_FTDI:
                        if (isFtdiAvailable()) {
                            connection = new FtdiConnection();
                            DebugLog.getInstance().logDebug("Created FTDI connection object");
                        }
                        break;
                    case USB_PROLIFIC:
                        if (isPl2303Available()) {
                            connection = new Pl2303Connection();
                            DebugLog.getInstance().logDebug("Created PL2303 connection object");
                        }
                        break;
                    case BLUETOOTH:
                        if (bluetoothAvailable) {
                            connection = new BluetoothConnection();
                            DebugLog.getInstance().logDebug("Created Bluetooth connection object");
                        }
                        break;
                    default:
                        break;
                }
            
            	/*The transport connection object may be null, this is ok.
            	 *So cache the fact that we tried but failed */
                connectionCache.put(ctype, connection);
            } else {
                // If it will tell us, see if the connection object is still functional.
                // If not, drop it.
                if (!connection.isAvailable()) {
                    // An unusable cached object is reported as null but stays in the cache. It is
                    // not replaced, and it is returned again once it reports usable.
                    connection = null;
                }
            }
        }
        
        return connection;
    }

    public final boolean isConnectionUsable() {
        // Goes through getConnection, so this also rescans USB and network state and may create
        // and cache a connection object.
        CommsTransport connection = getConnection();
        boolean isUsable = (connection != null && connection.isAvailable());
        Log.d("ECUConnectionFactory", "connection isUsable : " + isUsable);
        return isUsable;
    }

}
