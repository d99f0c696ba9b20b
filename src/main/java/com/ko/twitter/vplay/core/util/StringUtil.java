/*
 * Static helpers that join a long or String array into one comma-separated string with no spaces;
 * an empty array gives an empty string.
 */
package com.ko.twitter.vplay.core.util;

public class StringUtil
{
   private StringUtil()
   {
      super();
      // Throws even when reached through reflection, so no instance can exist.
      throw new AssertionError();
   }

   public static String join(long[] array)
   {
      StringBuilder sb = new StringBuilder(array.length * 11);
      for (long value : array)
      {
         if (sb.length() != 0)
            sb.append(",");
         sb.append(value);
      }
      return sb.toString();
   }

   public static String join(String[] array)
   {
      StringBuilder sb = new StringBuilder(array.length * 11);
      for (String value : array)
      {
         // A separator is added only once the builder holds text, so a leading empty string adds
         // none: {"", "a"} gives "a"; a null element appends "null".
         if (sb.length() != 0)
            sb.append(",");
         sb.append(value);
      }
      return sb.toString();
   }
}
