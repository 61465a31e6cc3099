package org.eclipse.stardust.ide.simulation.ui.timeutils;

/**
 * A span of time from time to end.
 */
public class Interval extends Timestamp
{
   long end;

   public Interval(long start, long end)
   {
      super(start);
      this.end = end;
   }

   public Timestamp getStartTimestamp()
   {
      return new Timestamp(time);
   }

   public Timestamp getEndTimestamp()
   {
      return new Timestamp(end);
   }
}
