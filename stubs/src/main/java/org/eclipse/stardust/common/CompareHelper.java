package org.eclipse.stardust.common;

/**
 * Stand-in for the process engine's comparison helpers.
 */
public class CompareHelper
{
   /**
    * Null-safe equality: two nulls are equal.
    */
   public static boolean areEqual(Object lhs, Object rhs)
   {
      return lhs == null ? rhs == null : lhs.equals(rhs);
   }

   private CompareHelper()
   {
   }
}
