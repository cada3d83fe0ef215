/*
 * Shows the comms timing preferences: an inter-write delay and an opch read delay, each with a
 * digits-only value and an auto checkbox. Each summary shows either the session's value, when auto
 * is on, or the entered number of ms. A change listener registered on the shared preferences holds
 * this activity.
 */
package com.elleren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.text.method.DigitsKeyListener;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.project.ProjectManager;

/**
 * Displays options that modify how comms are handled.
 */
public class CommsAdvancedSettingsActivity extends ElleRenPreferenceActivityBase {

   /**
    * The input views
    */
   private EditTextPreference writeDelayPref;
   private CheckBoxPreference writeDelayAutoPref;
   private EditTextPreference opchReadDelayPref;
   private CheckBoxPreference opchReadDelayAutoPref;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getPreferenceManager().setSharedPreferencesName("msdroidprefs");
      addPreferencesFromResource(R.xml.comms_advanced_settings);
      // The listener field is set when the object is built, before onCreate runs, so it is not
      // null here.
      getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(settingsListener);

      PreferenceScreen screen = getPreferenceScreen();
      // Preferences can only be found after the resource has been inflated above.
      writeDelayPref = (EditTextPreference) screen.findPreference(getResources().getString(R.string.prefkey_inter_write_delay_value));
      writeDelayAutoPref = (CheckBoxPreference) screen.findPreference(getResources().getString(R.string.prefkey_inter_write_delay_is_auto_selected));
      opchReadDelayPref = (EditTextPreference) screen.findPreference(getResources().getString(R.string.prefkey_inter_opch_read_delay_value));
      opchReadDelayAutoPref = (CheckBoxPreference) screen.findPreference(getResources().getString(R.string.prefkey_inter_opch_read_delay_is_auto_selected));

      // Summaries are filled once at start-up.
      updateWriteDelaySummary();
      updateOpchReadDelaySummary();

      // The digits-only key listener limits typed input to the characters 0 to 9.
      writeDelayPref.getEditText().setKeyListener(DigitsKeyListener.getInstance());
      opchReadDelayPref.getEditText().setKeyListener(DigitsKeyListener.getInstance());
   }

   final void updateWriteDelaySummary() {
      EcuSession s = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
      ElleRenApplication.getProjectManager();
      // Refreshed before the summary is built. In auto mode the figure shown is the session's
      // getErrorCount value, in ms.
      ProjectManager.refreshInterWriteDelay();
      if (writeDelayAutoPref.isChecked()) {
         writeDelayPref.setSummary("Automatically set to " + s.getErrorCount() + "ms");
      } else {
         writeDelayPref.setSummary(writeDelayPref.getText() + " ms");
      }
   }

   final void updateOpchReadDelaySummary() {
      EcuSession s = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
      ElleRenApplication.getProjectManager();
      // Same pattern as the write delay, but auto mode shows the session's getStatus value.
      ProjectManager.refreshOpchReadDelay();
      if (opchReadDelayAutoPref.isChecked()) {
         opchReadDelayPref.setSummary("Automatically set to " + s.getStatus() + "ms");
      } else {
         opchReadDelayPref.setSummary(opchReadDelayPref.getText() + " ms");
      }
   }

   /**
    * Listener for changes to the comms preferences.
    */
   SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new CommsPrefChangeListener(this);
}
