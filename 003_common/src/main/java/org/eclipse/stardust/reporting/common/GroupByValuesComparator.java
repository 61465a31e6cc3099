/*
 * Orders group-by value rows, given as Object arrays of equal length, lexicographically. Nulls
 * sort first, then the first unequal entry decides, comparing numbers by their double value and
 * anything else by its toString text.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Comparator;

public class GroupByValuesComparator implements Comparator 
{

   public int compare(Object arg0, Object arg1)
   {
      // same object or null
      if (arg0 == arg1)
      {
         return 0;
      }

      // null values first
      if (null == arg0 && null != arg1)
      {
         return -1;
      }
      if (null != arg0 && null == arg1)
      {
         return 1;
      }
      
      // objects need to be arrays
      if (!arg0.getClass().isArray() || !arg1.getClass().isArray())
      {
         throw new IllegalArgumentException(ReportingCommon_Messages.ExceptionNonArrayObjectsInGroupByValuesComparison);
      }
      
      Object[] left = (Object[]) arg0;
      Object[] right = (Object[]) arg1;

      // arrays of different dimensions cannot be compared
      if (left.length != right.length)
      {
         throw new IllegalArgumentException(ReportingCommon_Messages.ExceptionDifferentArrayDimensionInGroupByValuesComparison);
      }
      
      // Example: [1, "b"] against [1.0, "a"]. 1 and 1.0 compare equal as doubles, then "b" sorts
      // after "a", which gives a positive result.
      for (int i = 0; i < left.length; i++)
      {
         int result = compareArrayEntry(left[i], right[i]);
         if (0 != result)
         {
            return result;
         }
      }

      return 0;
   }

   private int compareArrayEntry(Object arg0, Object arg1)
   {
      // same object or null
      if (arg0 == arg1)
      {
         return 0;
      }

      // null values first
      if (null == arg0 && null != arg1)
      {
         return -1;
      }
      if (null != arg0 && null == arg1)
      {
         return 1;
      }

      if (arg0 instanceof Number && arg1 instanceof Number)
      {
         return Double.compare(((Number) arg0).doubleValue(), ((Number) arg1).doubleValue());
      }
      else
      {
         // Mixed or non-numeric entries compare as text, so 10 against "9" is negative because "1"
         // sorts before "9".
         return arg0.toString().compareTo(arg1.toString());
      }
   }
}
