/*
 * Corrects known spelling and wording mistakes in label text with literal find-and-replace pairs.
 */
package com.elleren.util;

public final class LabelFixer {
   // Pairs of text to find and its replacement.
   private static String[] replacements = {"your using", "you're using", "(F1=HELP)", "", "the current RPM is if rpm = target", "the current RPM is. If rpm = target", "editting", "editing", "RPM BAsed", "RPM-based"};

   /**
    * Pairs apply in array order, each replacing every literal occurrence, so a later pair sees the
    * output of earlier ones; e.g. "(F1=HELP)" is removed outright.
    */
   public static String fixLabels(String stringInput) {
      for(int index = 0; index < replacements.length; index += 2) {
         stringInput = stringInput.replace(replacements[index], replacements[index + 1]);
      }

      return stringInput;
   }
}
