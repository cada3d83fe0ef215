/*
 * Listens for preference changes on the communications advanced settings screen and refreshes a
 * summary when a delay preference changes. Either write-delay key refreshes the write delay
 * summary. Either opch read delay key refreshes the other one.
 */
package com.elleren.activity;

import android.content.SharedPreferences;

import com.dtadroid.R;

final class CommsPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final CommsAdvancedSettingsActivity activity;
    CommsPrefChangeListener(CommsAdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Each delay has a pair of keys, an auto flag and a value, and a change to either one
        // triggers the same refresh. Any other key is ignored.
        if (key.equals(activity.getResources().getString(R.string.prefkey_inter_write_delay_is_auto_selected)) || 
                key.equals(activity.getResources().getString(R.string.prefkey_inter_write_delay_value)))
        {
            activity.updateWriteDelaySummary();
        }
        else if (key.equals(activity.getResources().getString(R.string.prefkey_inter_opch_read_delay_is_auto_selected)) || 
                key.equals(activity.getResources().getString(R.string.prefkey_inter_opch_read_delay_value)))
        {
            activity.updateOpchReadDelaySummary();
        }
    }
}
