/*
 * Reads a string preference as a flag: true only when the key exists and its value is non-null and
 * not exactly "false", so "False" or "0" count as true.
 */
package com.elleren.util;

import com.elleren.AppPreferences;

public final class BooleanSettings {
   public static boolean isSettingEnabled(String key) {
      boolean enabled = false;
      if (AppPreferences.contains(key)) {
         String value = AppPreferences.getStringValue(key);
         if (value != null && !value.equals("false")) {
            enabled = true;
         }
      }

      return enabled;
   }
}
