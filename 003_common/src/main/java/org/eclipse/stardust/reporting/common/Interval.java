/*
 * Represents a time interval by its two timestamps and classifies a start or end time as before,
 * inside or after it. The constructor caches each bound's millisecond value, so the six
 * classification methods compare plain longs. The interval is half-open: a time equal to the lower
 * bound counts as inside, and a time equal to the upper bound counts as after. Start times arrive
 * as longs and end times as nullable Timestamps, and a null end falls into none of the three end
 * categories.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Timestamp;

public class Interval
{
   private Timestamp lowerTimestamp;
   private Timestamp upperTimestamp;
   
   private long lowerTimestampMillis;
   private long upperTimestampMillis;
   
   /**
    * Both bounds must be non-null, because the setters call getTime on them and would throw a
    * NullPointerException.
    */
   public Interval(Timestamp lowerTimestamp, Timestamp upperTimestamp)
   {
      this.setLowerTimestamp(lowerTimestamp);
      this.setUpperTimestamp(upperTimestamp);
   }
   
   public Timestamp getLowerTimestamp() 
   {
      return lowerTimestamp;
   }
   
   /**
    * Keeps the Timestamp and its millisecond copy in step; the setter is private, so the pair is
    * only ever set together during construction.
    */
   private void setLowerTimestamp(Timestamp timestamp) 
   {
      lowerTimestamp = timestamp;
      lowerTimestampMillis = timestamp.getTime(); 
   }

   public Timestamp getUpperTimestamp() 
   {
      return upperTimestamp;
   }
   
   private void setUpperTimestamp(Timestamp timestamp) 
   {
      upperTimestamp = timestamp;
      upperTimestampMillis = timestamp.getTime(); 
   }
   
   public boolean startedBeforeInterval(long start)
   {
      if (start < lowerTimestampMillis)
      {
         return true;
      } 
      else
      {
         return false;
      }
   }
   
   public boolean endedBeforeInterval(Timestamp end)
   {
      if ((null != end) && (end.getTime() < lowerTimestampMillis))
      {
         return true;
      } 
      else
      {
         return false;
      }
   }
   
   /**
    * Example with bounds 1000 and 2000: a start of 1000 or 1999 is inside, while 2000 is not, and
    * startedAfterInterval returns true for it instead.
    */
   public boolean startedInInterval(long start)
   {
      if ((start >= lowerTimestampMillis) && (start < upperTimestampMillis))
      {
         return true;
      } 
      else
      {
         return false;
      }
   }
   
   /**
    * A null end returns false here, in endedBeforeInterval and in endedAfterInterval.
    */
   public boolean endedInInterval(Timestamp end)
   {
      if ((null != end) && (end.getTime() >= lowerTimestampMillis) && (end.getTime() < upperTimestampMillis))
      {
         return true;
      } 
      else
      {
         return false;
      }
   }
   
   public boolean startedAfterInterval(long start)
   {
      if (start >= upperTimestampMillis)
      {
         return true;
      } 
      else
      {
         return false;
      }
   }

   public boolean endedAfterInterval(Timestamp end)
   {
      if ((null != end) && (end.getTime() >= upperTimestampMillis))
      {
         return true;
      } 
      else
      {
         return false;
      }
   }

   /**
    * Compares only the two Timestamp bounds, using Timestamp.equals, which also compares
    * nanoseconds; the cached millisecond fields take no part.
    */
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (!(o instanceof Interval))
      {
         return false;
      }

      final Interval interval = (Interval) o;

      if (getLowerTimestamp() != null ? !getLowerTimestamp().equals(interval.getLowerTimestamp()) : interval
            .getLowerTimestamp() != null)
      {
         return false;
      }
      if (getUpperTimestamp() != null ? !getUpperTimestamp().equals(interval.getUpperTimestamp()) : interval
            .getUpperTimestamp() != null)
      {
         return false;
      }

      return true;
   }

   /**
    * Built from the same two fields as equals, so equal intervals give equal hash codes.
    */
   public int hashCode()
   {
      int result;
      result = (getLowerTimestamp() != null ? getLowerTimestamp().hashCode() : 0);
      result = 29 * result + (getUpperTimestamp() != null ? getUpperTimestamp().hashCode() : 0);
      return result;
   }
}
