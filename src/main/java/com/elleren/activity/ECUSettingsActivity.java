package com.elleren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.definition.ControllerType;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.OptionGroup;
import com.elleren.ecu.OptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This activity allows editing the ECU settings.
 * <p>
 * The settings are shown as a list: one list preference per option group, followed by a true/false list preference
 * for each remaining key-only setting.
 * </p>
 */
public class ECUSettingsActivity extends ElleRenPreferenceActivityBase implements SharedPreferences.OnSharedPreferenceChangeListener {

   /**
    * The option groups containing the settings.
    */
   List<OptionGroup> settingGroups;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Uses the same "msdroidprefs" file that the "ecu_setting_" values are read from below.
      getPreferenceManager().setSharedPreferencesName("msdroidprefs");
      addPreferencesFromResource(R.xml.ecu_settings);

      // Keys that are never shown, and descriptions for some of the key-only settings
      knownKeys.add("INI_VERSION_2");
      keyDescriptions.put("CAN_COMMANDS", "Allow the ECU to communicate over a CAN network");
      keyDescriptions.put("CELSIUS", "Use Celsius instead of Fahrenheit");
      keyDescriptions.put("CYL_12_16_SUPPORT", "Enable 12-16 cylinders support");
      keyDescriptions.put("EXPANDED_CLT_TEMP", "Expand temperature engine for air cooled engine");
      keyDescriptions.put("INTERNAL_LOG_FIELDS", "Enable extra log fields on SD card");
      keyDescriptions.put("METRES", "Use metres instead of inches");
      keyDescriptions.put("MPH", "Vehicle speed in MPH");
      keyDescriptions.put("PORT_STATUS", "Enable port status indicator");
      keyDescriptions.put("PW_4X", "Enable four times the pulse width");

      EcuSession ecuDef = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
      ControllerType controllerType = ElleRenApplication.getProject().getECUSpecifics().getMajorECUVersion();

      // Load the option groups
      settingGroups = ecuDef.getPages();

      // Add the controller specific option groups
      if (controllerType == ControllerType.MS1) {

         String[] lambdaSensorIdList = getResources().getStringArray(R.array.lambdaListValues);
         String[] lambdaSensorNames = getResources().getStringArray(R.array.lambdaListNames);
         // The names array goes in as keyNamesArray and the values array as optionNames. The loop
         // length comes from the names, so the values array must be at least as long.
         addSettingGroup("LAMBDA_SENSOR_TYPE", "Lambda Sensor Type", lambdaSensorNames, lambdaSensorIdList);

         String[] fuelDeliveryValues = getResources().getStringArray(R.array.fuelListValues);
         String[] fuelDeliveryNames = getResources().getStringArray(R.array.fuelListNames);
         addSettingGroup("FUELING_ALGORITHM", "Fueling Algorithm", fuelDeliveryNames, fuelDeliveryValues);

         String[] manifoldValues = getResources().getStringArray(R.array.mapListValues);
         String[] maifoldNames = getResources().getStringArray(R.array.mapListNames);
         addSettingGroup("MAP_SENSOR_TYPE", "Map Sensor Type", maifoldNames, manifoldValues);
      } else if (controllerType == ControllerType.MS2) {
         String[] idleTypeValues = getResources().getStringArray(R.array.idleListValues);
         String[] idleTypeNames = getResources().getStringArray(R.array.idleListNames);
         addSettingGroup("IDLE_AIR_CONTROL", "Idle air control", idleTypeNames, idleTypeValues);
      }

      // Disable the CAN devices category
      PreferenceCategory canCategory = (PreferenceCategory) getPreferenceScreen().findPreference("can_devices");
      canCategory.setEnabled(false);

      // Add a preference UI element for each ECU setting group
      PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("ecu_settings");
      for (OptionGroup item : settingGroups) {

         // Groups with an empty title are skipped. Because getItemKeys is never called for them,
         // their keys are not recorded and can later appear as key-only rows.
         if (!item.getTitle().equals("")) {
            ListPreference pref = new ListPreference(this);
            pref.setTitle(item.getTitle());
            pref.setEntries(getItemLabels(item));
            // getItemKeys records every group key in groupOptionKeys, so this must run before the
            // key-only loop.
            pref.setEntryValues(getItemKeys(item));

            // If several items are stored as "true", the last one is shown as chosen. Every such
            // item goes into enabledKeys; if none is true nothing is chosen.
            String selected = "";
            for (OptionItem i : item.getItems()) {
               String val = AppPreferences.getStringValue("ecu_setting_" + i.getValue());
               if (val != null && val.equals("true")) {
                  selected = i.getValue();
                  enabledKeys.add(i.getValue());
               }
            }

            // These group rows have no key, so they are not persisted automatically. Changes go
            // through EcuSettingChangeListener with the group name.
            pref.setValue(selected);

            pref.setOnPreferenceChangeListener(new EcuSettingChangeListener(this, item.getName()));
            category.addPreference(pref);
         }
      }


      // Create the user friendly preference elements for all key-only settings - the enable/disable options
      List<String> settings = ecuDef.getTags();
      // Sorts the returned list in place, ignoring case, for display.
      Collections.sort(settings, String.CASE_INSENSITIVE_ORDER);

      for (String tag : settings) {

         // Only add items that have not been added already
         if (!groupOptionKeys.contains(tag) && !enabledKeys.contains(tag) && !knownKeys.contains(tag)) {
            ListPreference pref = new ListPreference(this);

            pref.setTitle(tag);
            // Uses the same "ecu_setting_" prefix that the group loop reads back.
            pref.setKey("ecu_setting_" + tag);
            pref.setEntries(R.array.booleanDisplayValues);
            pref.setEntryValues(R.array.booleanTypes);
            pref.setDefaultValue("false");

            if (keyDescriptions.containsKey(tag))
               pref.setSummary(keyDescriptions.get(tag));
            else
               pref.setSummary("");

      category.addPreference(pref);
   }
  }

  // Registered after all rows are built, so only changes made afterwards set settingsChanged.
  getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   /**
    * Adds a group built from parallel arrays unless a group with the same name is already in
    * settingGroups.
    */
   private void addSettingGroup(String name, String titleString, String[] keyNamesArray, String[] optionNames) {

      // Do not add the same group twice
      boolean contains = false;
      for (OptionGroup group : settingGroups) {
         if (group.getName().equals(name)) {
            contains = true;
            break;
         }
      }

      if (!contains) {

         OptionGroup g = new OptionGroup(name, titleString);
         for (int i = 0; i < keyNamesArray.length; i++) {
            g.addItem(optionNames[i], keyNamesArray[i]);
         }
         settingGroups.add(g);
      }
   }

   /**
    * Besides building the array, this records each key in groupOptionKeys.
    */
   private String[] getItemKeys(OptionGroup page) {
      List<OptionItem> items = page.getItems();
      String[] mArray = new String[items.size()];
      for (int i = 0; i < items.size(); i++) {
         OptionItem item = items.get(i);
         mArray[i] = item.getValue();

         // Record this to avoid adding any duplicates to the list of key only elements.
         groupOptionKeys.add(mArray[i]);
      }
      return mArray;
   }

   private static String[] getItemLabels(OptionGroup page) {
      List<OptionItem> items = page.getItems();
      String[] mArray = new String[items.size()];
      for (int i = 0; i < items.size(); i++) {
         OptionItem item = items.get(i);
         mArray[i] = item.getLabel();
      }
      return mArray;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Settings are reapplied from the preferences only when a preference changed or the CAN
      // devices changed.
      if (settingsChanged || ElleRenApplication.getProject().canDevicesHaveChanged()) {
         ElleRenApplication.getProject().settingsFromPrefs();
      }
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      // Any key in the shared preferences file marks the settings as changed, not just ECU keys.
      settingsChanged = true;
   }

   /**
    * A set of the defined keys
    */
   private Set<String> groupOptionKeys = new HashSet<String>();

   /**
    * A set of the enabled keys
    */
   private Set<String> enabledKeys = new HashSet<String>();

   /**
    * A map of description text for some tag values.
    */
   private Map<String, String> keyDescriptions = new HashMap<String, String>();

   /**
    * A set of keys that are never shown as settings.
    */
   private List<String> knownKeys = new ArrayList<String>();

   /**
    * State that tracks if any of the settings have changed.
    */
   private boolean settingsChanged = false;
}
