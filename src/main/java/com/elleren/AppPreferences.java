/*
 * Reads and writes the app's settings in one private SharedPreferences file. The file is fetched
 * through the application context on every call, so nothing here works before ElleRenApplication
 * has been created. Most accessors turn a string resource into the key, so the settings screens
 * and the code share one key name. Writes use commit, and ECU settings sit beside the other keys
 * and are picked out again by their prefix.
 */
package com.elleren;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.dtadroid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, kept in the "msdroidprefs" file that the settings screens write.
 */
public enum AppPreferences {
	INSTANCE;

	public static final String PREFS_NAME = "msdroidprefs";
	private static final String ECU_SETTING_PREFIX = "ecu_setting_";
	private static final int GRAPH_DIVISIONS = 4;

	private static SharedPreferences prefs() {
		return ElleRenApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The key is the text of a string resource, so changing that text moves the setting to a new
	 * key.
	 */
	private static String key(int resId) {
		return ElleRenApplication.getAppContext().getString(resId);
	}

	/**
	 * Writes the defaults of the settings screens for every key not set yet.
	 */
	public static void setDefaults() {
		Context context = ElleRenApplication.getAppContext();
		// Both screens' defaults go into the same file. With readAgain set to true they are
		// applied on every call, but values already stored are never overwritten.
		PreferenceManager.setDefaultValues(context, PREFS_NAME, Context.MODE_PRIVATE, R.xml.app_settings, true);
		PreferenceManager.setDefaultValues(context, PREFS_NAME, Context.MODE_PRIVATE, R.xml.comms_advanced_settings, true);
	}

	public static boolean contains(String key) {
		return prefs().contains(key);
	}

	/**
	 * The stored string, or null when the key is absent.
	 */
	public static String getStringValue(String key) {
		return prefs().getString(key, null);
	}

	public static void putString(String key, String value) {
		// commit writes the value before returning, so a read straight afterwards sees it.
		prefs().edit().putString(key, value).commit();
	}

	public static String getStringByResId(int resId) {
		return getStringValue(key(resId));
	}

	public static void putStringByResId(int resId, String value) {
		putString(key(resId), value);
	}

	public static boolean getBooleanByResId(int resId) {
		// An absent key reads as false.
		return prefs().getBoolean(key(resId), false);
	}

	/**
	 * The number of bands the log graph splits its height into.
	 */
	public static int getGraphDivisions() {
		return GRAPH_DIVISIONS;
	}

	public static void registerListener(OnSharedPreferenceChangeListener listener) {
		prefs().registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterListener(OnSharedPreferenceChangeListener listener) {
		prefs().unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Stores the project's ECU flags, keyed "ecu_setting_name", as "true"/"false".
	 */
	public void putEcuSettings(Map<String, String> settings) {
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * Every stored "ecu_setting_" entry.
	 */
	public Map<String, String> getEcuSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		// getAll returns every key in the file. String.valueOf turns a stored Boolean true into
		// the string "true".
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (entry.getKey().startsWith(ECU_SETTING_PREFIX)) {
				settings.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return settings;
	}
}
