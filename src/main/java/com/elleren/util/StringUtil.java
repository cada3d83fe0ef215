package com.elleren.util;

/**
 * Small text helpers for labels.
 */
public final class StringUtil {

   private StringUtil() {
   }

   /**
    * Gives " (ms)" for "ms", and "" for a null or empty text, so it can be appended to a label.
    */
   public static String parenthesize(String text) {
      if (text == null || text.length() == 0) {
         return "";
      }
      return " (" + text + ")";
   }
}
