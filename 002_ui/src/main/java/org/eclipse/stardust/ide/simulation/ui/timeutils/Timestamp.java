package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.Date;

/**
 * A point in time in milliseconds.
 */
public class Timestamp
{
   long time;

   public Timestamp(long time)
   {
      this.time = time;
   }

   public Timestamp(Date date)
   {
      this(date.getTime());
   }

   public long getTime()
   {
      return time;
   }

   /**
    * Builds a new timestamp; this one is not changed.
    */
   public Timestamp shift(long millis)
   {
      return new Timestamp(time + millis);
   }

   public String toString()
   {
      return Long.toString(time);
   }
}
