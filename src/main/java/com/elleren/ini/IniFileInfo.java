/*
 * Holds what was read from one ECU ini file: its query commands, expected signature and location.
 * The three-argument constructor is the one CommandParser uses. The version command stays null and
 * lastModified stays 0; only the signature and location have getters, and toString shows every
 * field.
 */
package com.elleren.ini;

import java.util.HashSet;
import java.util.Set;

/**
 * Store data from an ini file.
 *
 */
public final class IniFileInfo
{
   private String location;
   private Set<String> queryCommands;
   private String versionInfoCommand;
   private String expectedSignature;
   private long lastModified;

   /**
    * Gives an empty command set with a null signature and a null location.
    */
   public IniFileInfo()
   {
      this(new HashSet<String>(), null, null);
   }

   public IniFileInfo(final Set<String> queryCommands,
                      final String expectedSignature,
                      final String location)
   {
      this.queryCommands = queryCommands;
      this.versionInfoCommand = null;
      this.expectedSignature = expectedSignature;
      this.lastModified = 0;
      this.location = location;
   }

   public final String getExpectedSignature()
   {
      return expectedSignature;
   }

   @Override
   public final String toString()
   {
      return "IniFileInfo [mLocation=" + location + ", mQueryCommands=" +
         queryCommands + ", mVersionInfoCommand=" + versionInfoCommand +
         ", mExpectedSignature=" + expectedSignature + ", mLastModified=" +
         lastModified + "]";
   }

public final String getLocation()
{
   return location;
}
}
