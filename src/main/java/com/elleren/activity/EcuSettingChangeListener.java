/*
 * Handles a change to one ECU option group's preference. It finds the activity's setting group
 * whose name matches its own. It then writes a "true" or "false" string preference for every item
 * in that group, so only items whose value equals the chosen value end up marked "true".
 */
package com.elleren.activity;

import android.preference.Preference;

import com.elleren.AppPreferences;
import com.elleren.ecu.OptionGroup;
import com.elleren.ecu.OptionItem;

import java.util.Iterator;

final class EcuSettingChangeListener implements Preference.OnPreferenceChangeListener
{
    final ECUSettingsActivity activity;
    private String groupName;

    public EcuSettingChangeListener(ECUSettingsActivity activity, String groupName) {
        this.activity = activity;
        this.groupName = groupName;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        for (Iterator<OptionGroup> iterator = activity.settingGroups.iterator(); iterator.hasNext();)
        {
            OptionGroup group = iterator.next();

            if (group.getName().equals(groupName))
            {
                for (Iterator<OptionItem> iterator2 = group.getItems().iterator(); iterator2.hasNext();)
                {
                    OptionItem item = iterator2.next();

                    // For example, with items "A" and "B" and "B" chosen, ecu_setting_A becomes
                    // "false" and ecu_setting_B becomes "true".
                    String key = "ecu_setting_" + item.getValue();

                    if (item.getValue().equals(newValue))
                    {
                        AppPreferences.INSTANCE.putString(key, "true");
                    }
                    else
                    {
                        AppPreferences.INSTANCE.putString(key, "false");
                    }

                }

                // Only the first group with a matching name is updated.
                break;
            }
        }

        // Returning true lets the preference also store the new value itself.
        return true;
    }
}
