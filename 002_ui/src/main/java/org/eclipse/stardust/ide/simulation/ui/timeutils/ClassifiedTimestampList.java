package org.eclipse.stardust.ide.simulation.ui.timeutils;

/**
 * The points of a curve that fall into one interval of a grid (see
 * TimestampValueList.groupByTimePeriod).
 */
public class ClassifiedTimestampList extends TimestampValueList
{
   Interval interval;

   public ClassifiedTimestampList(Interval interval)
   {
      this.interval = interval;
   }
}
