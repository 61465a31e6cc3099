package org.eclipse.stardust.common;

/**
 * Stand-in for the process engine's string helpers.
 */
public class StringUtils
{
   public static boolean isEmpty(String text)
   {
      return text == null || text.length() == 0;
   }

   public static boolean isNotEmpty(String text)
   {
      return !isEmpty(text);
   }

   private StringUtils()
   {
   }
}
