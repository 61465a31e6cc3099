/*
 * Orders Interval objects by lower timestamp and then by upper timestamp, with null sorting before
 * any interval.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * 
 * Allows sorting Intervals by lower timestamp, then by upper timestamp.
 *
 */
public class IntervalComparator implements Comparator
{

   public int compare(Object objectOne, Object objectTwo)
   {
      if (objectOne == objectTwo)
      {
         return 0;
      }
      
      // A null sorts first; two nulls were already caught by the identity check above and return
      // 0.
      if ((null == objectOne) && (null != objectTwo))
      {
         return -1;
      }
      
      if ((null != objectOne) && (null == objectTwo))
      {
         return 1;
      }
      
      // Any argument that is not an Interval throws a ClassCastException here.
      Interval intervalOne = (Interval) objectOne;
      Interval intervalTwo = (Interval) objectTwo;
      
      Timestamp lowerTimeOne = intervalOne.getLowerTimestamp();
      Timestamp upperTimeOne = intervalOne.getUpperTimestamp();
      
      Timestamp lowerTimeTwo = intervalTwo.getLowerTimestamp();
      Timestamp upperTimeTwo = intervalTwo.getUpperTimestamp();
      
      // The before and after calls on two Timestamps compare the full value, nanoseconds included.
      if (lowerTimeOne.before(lowerTimeTwo))
      {
         return -1;
      } 
      
      if (lowerTimeOne.after(lowerTimeTwo))
      {
         return 1;
      }
      
      // Reached only when neither lower timestamp is before the other, so the upper bound breaks
      // the tie.
      if (upperTimeOne.before(upperTimeTwo))
      {
         return -1;
      } 
      
      if (upperTimeOne.after(upperTimeTwo))
      {
         return 1;
      }
      
      //lower and upper timestamps are equal
      return 0;
   }

}
