package com.elleren.ini;

import android.util.Log;

import com.elleren.file_io.FileLengthInputStream;
import com.elleren.file_io.FileManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Provides information about ECU *.ini files.
 */
public final class CommandParser
{

   /**
    * Group 1 is everything between the first and the last double quote on the line. For example,
    * queryCommand = "Q" ; x gives Q.
    */
   public static final Pattern QUERY_COMMAND_PATTERN =
      Pattern.compile("\\s*queryCommand\\s*=\\s*\"(.*)\".*");

   /**
    * Same greedy capture as above. For example, signature = "abc" gives abc.
    */
   public static final Pattern SIGNATURE_PATTERN =
      Pattern.compile("\\s*signature\\s*=\\s*\"(.*)\".*");

   /**
    * \d* can match zero digits, so a quoted signature line also matches here, with an empty group
    * 1.
    */
   public static final Pattern SIGNATURE_NUMBER_PATTERN =
      Pattern.compile("\\s*signature\\s*=\\s*(\\d*).*");


   /**
    * Cache of previously loaded *.ini files, keyed by file name.
    */
   private Map<String, IniFileInfo> cache =
      new HashMap<String, IniFileInfo>();

   /**
    * Return the info for a *.ini file.
    * @param filename *.ini file to load
    * @return File info, or null if the file could not be opened
    */
   public final IniFileInfo loadIniFile(final String filename)
   {
      IniFileInfo fileInfo = null;

      fileInfo = cache.get(filename);

      // A cache hit never touches the file, so later edits to a file with the same name are not
      // seen.
      if (fileInfo != null)
      {
         Log.d("CommandParser", String.format("Found in cache file : %s %s",
            filename, fileInfo));
      }
      else
      {
         // The file is opened only to check that it can be read. Its contents are not parsed. If
         // it cannot be opened, null is returned and nothing is cached, so the next call tries
         // again.
         try
         {
            BufferedReader reader = null;
            final FileLengthInputStream inputStream =
               FileManager.INSTANCE.openInputStream(filename);
            if (inputStream != null)
            {
               reader = FileManager.INSTANCE.createReader(inputStream);
            }

            if (reader != null)
            {
               // The query command and signature are fixed, not read
               // from the file.
               Set<String> queryCommands = new HashSet<String>();
               queryCommands.add("Q");

               if (!queryCommands.isEmpty())
               {
                  fileInfo = new IniFileInfo(queryCommands, "DTA", filename);
                  cache.put(filename, fileInfo);
               }
               reader.close();
            }
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }

      return fileInfo;
   }

}
