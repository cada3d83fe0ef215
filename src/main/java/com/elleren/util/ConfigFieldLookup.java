/*
 * Finds engine settings that a session may hold either once, unsuffixed, or once per bank with a
 * suffix, and provides two small helpers for option lists. Each getter prefers the unsuffixed
 * channel, falls back to the suffixed name, and casts whatever the lookup returns to the expected
 * field type.
 */
package com.elleren.util;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.RangedVariable;

import java.util.Iterator;
import java.util.List;

public final class ConfigFieldLookup {
   public static RangedVariable getDivider(EcuSession session, String suffix) {
      if (session.findChannel("divider") == null) {
         // e.g. with no divider channel and suffix "2", this looks up divider2; the parameter is
         // reused to hold the full name, and a missing channel yields the lookup's null.
         suffix = "divider" + suffix;
      } else {
         suffix = "divider";
      }

      return (RangedVariable)session.findChannel(suffix);
   }

   public static BitEnumField getCylinderCount(EcuSession registry, String suffix) {
      if (registry.findChannel("nCylinders") == null) {
         suffix = "nCylinders" + suffix;
      } else {
         suffix = "nCylinders";
      }

      return (BitEnumField)registry.findChannel(suffix);
   }

   public static BitEnumField getInjectorStaging(EcuSession registry, String suffix) {
      if (registry.findChannel("alternate") == null) {
         suffix = "alternate" + suffix;
      } else {
         suffix = "alternate";
      }

      return (BitEnumField)registry.findChannel(suffix);
   }

   // Counts the non-"INVALID" entries among the first numEntries items, minus the given offset.
   public static int countValidEntries(int numEntries, List<String> list, int invalidMode) {
      int returnValue = 0;

      // Stops after numEntries items or at the list's end; a negative numEntries never reaches 0,
      // so the whole list is counted. e.g. numEntries 3, list [A, INVALID, B, C], invalidMode 1:
      // counts A and B, returns 1.
      for(Iterator<String> iterator = list.iterator(); iterator.hasNext() && numEntries != 0; --numEntries) {
         String opt = iterator.next();
         if (!opt.equals("INVALID")) {
            ++returnValue;
         }
      }

      return returnValue - invalidMode;
   }

   public static int indexOfWithOffset(String desiredItem, List<String> list, int offset) {
      int currentIndex = 0;
      boolean found = false;

      for(Iterator<String> iterator = list.iterator(); iterator.hasNext(); ++currentIndex) {
         String option = iterator.next();
         if (option.equals(desiredItem)) {
            found = true;
            break;
         }
      }

      // e.g. finding y in [x, y, z] with offset 1 returns 2; only the first match counts, and a
      // missing item returns -1 whatever the offset.
      return found ? currentIndex + offset : -1;
   }
}
