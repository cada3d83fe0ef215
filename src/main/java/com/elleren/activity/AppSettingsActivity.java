/*
 * Edits app settings stored in the "msdroidprefs" shared preferences file. The USB baud rate
 * setting is enabled only when a USB host is present. Turning the Dropbox checkbox on with no
 * linked account starts the Dropbox link flow with request code 75462. onActivityResult handles
 * that same code: on success it starts sync, and it sets the checkbox to match whether the link
 * worked.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dtadroid.R;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.file_io.FileManager;

/**
 * This activity allows editing of the application settings, including the USB baud rate and the Dropbox link.
 */
public class AppSettingsActivity extends ElleRenPreferenceActivityBase implements Preference.OnPreferenceChangeListener {

   /**
    * The Dropbox project linker
    */
   private DbxAccountManager dropboxManager;

   /**
    * The USB baud rate views
    */
   private ListPreference baudRatePref;

   /**
    * Dropbox connected/disconnected
    */
   private CheckBoxPreference dropboxPref;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The file name must be set before the preferences are inflated, so they read and write that
      // file.
      getPreferenceManager().setSharedPreferencesName("msdroidprefs");
      addPreferencesFromResource(R.xml.app_settings);

      PreferenceScreen screen = getPreferenceScreen();

      baudRatePref = (ListPreference) screen.findPreference(getResources().getString(R.string.prefkey_usb_baud_rate));
      // Greyed out when no USB host is available.
      baudRatePref.setEnabled(ConnectionFactory.INSTANCE.hasUsbHost());

      dropboxPref = (CheckBoxPreference) screen.findPreference(getResources().getString(R.string.prefkey_enable_dropbox_is_selected));
      dropboxPref.setOnPreferenceChangeListener(this);

      dropboxManager = DbxAccountManager.getInstance(getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
   }

   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {

      if (newValue instanceof Boolean) {
         // Turning the box on with no linked account starts linking. Any other change while an
         // account is linked, including turning it off, refreshes the file manager's Dropbox
         // state. Turning it off with no link does nothing.
         if (((Boolean) newValue).booleanValue() && !dropboxManager.hasLinkedAccount()) {
            // Request code for the Dropbox link result
            dropboxManager.startLink(this, 75462);
         } else if (dropboxManager.hasLinkedAccount()) {
            FileManager.INSTANCE.refreshDropboxState();
         }
      }
      // Returning true stores the new checkbox value at once; onActivityResult later sets it to
      // the real link outcome.
      return true;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Must match the request code given to startLink above.
      if (requestCode == 75462) {
         if (resultCode == RESULT_OK) {
            FileManager.startDropBoxSync();
            Toast.makeText(this, "Dropbox account linked successfully!", Toast.LENGTH_LONG).show();
            dropboxPref.setChecked(true);
         } else {
            Toast.makeText(this, "Link to Dropbox failed or was cancelled.", Toast.LENGTH_LONG).show();
            dropboxPref.setChecked(false);
         }
      } else {
         // Other request codes are left to the base class.
         super.onActivityResult(requestCode, resultCode, data);
      }
   }
}
