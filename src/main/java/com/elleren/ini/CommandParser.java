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
import java.util.regex.Matcher;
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
         // The file is read up to its signature line. If it cannot be opened, null is returned
         // and nothing is cached, so the next call tries again.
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
               // The query command is fixed; the signature comes from the file's signature line,
               // and is null for a file without one.
               Set<String> queryCommands = new HashSet<String>();
               queryCommands.add("Q");
               String signature = null;
               String line;
               while (signature == null && (line = reader.readLine()) != null)
               {
                  Matcher matcher = SIGNATURE_PATTERN.matcher(line);
                  if (matcher.matches())
                  {
                     signature = matcher.group(1);
                  }
               }

               if (!queryCommands.isEmpty())
               {
                  fileInfo = new IniFileInfo(queryCommands, signature, filename);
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
