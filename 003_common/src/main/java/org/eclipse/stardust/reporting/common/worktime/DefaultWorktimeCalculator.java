package org.eclipse.stardust.reporting.common.worktime;

import java.util.Date;

/**
 * Counts all the time between the two dates as working time.
 */
public class DefaultWorktimeCalculator implements IWorktimeCalculator
{
   public long calculateWorktime(Date from, Date to, Object context)
   {
      return (to.getTime() - from.getTime()) / 1000;
   }
}
