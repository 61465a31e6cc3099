package org.eclipse.stardust.reporting.common;

import java.util.Calendar;

/**
 * Handles things like capacity cumulation over a timespan.<br>
 * Via a timestamp the caculations can be calculated for a
 * point in time.
 */

public abstract class AbstractCumulationAspect
      implements ICumulationAspect
{

   /**
    * Logger instance (for this class)
    */
   private static Logger log = LogUtils.getLogger(AbstractCumulationAspect.class);

   /**
    * Shared by every instance, so its only slot must stay null.
    */
   public static final Object[] NULL_GROUP_VALUE = new Object[1];

   /**
    * Reference to the view's object, that owns this batch . <br>
    * The view object is needed to get parameters at runtime.
    */
   protected View view;

   protected long startTimestamp;

   protected long endTimestamp;

   /**
    * The indexes of the columns in the resultset to group by.
    */
   protected int[] groupByColumnIndexes;

   /**
    * Creates a <code>AbstractCumulationAspect</code> object.
    */
   public AbstractCumulationAspect(View view, long startTimestamp, long endTimestamp)
   {
      this.view = view;
      this.startTimestamp = startTimestamp;
      this.endTimestamp = endTimestamp;
   }

   /**
    * Advances a timestamp by one interval of the given type. "single" jumps straight to
    * endTimestamp. An unrecognised type returns the same instant. A null type throws a
    * NullPointerException.
    */
   protected long incrementTimestamp(long timestamp, String intervalType)
   {
      // a single interval spans up to the end of the report
      if (intervalType.equals("single")) //$NON-NLS-1$
      {
         return endTimestamp;
      }

      // Uses the default time zone, so a "day" step across a daylight-saving change is 23 or 25
      // hours. Adding a month to 31 January clamps to the last day of February.
      Calendar timestampCalendar = Calendar.getInstance();
      timestampCalendar.setTimeInMillis(timestamp);
      if (intervalType.equals("year")) //$NON-NLS-1$
      {
         timestampCalendar.add(Calendar.YEAR, 1);
      } else if (intervalType.equals("quarter")) //$NON-NLS-1$
      {
         // Three months from the given instant, not aligned to calendar quarters; 15 February
         // becomes 15 May.
         timestampCalendar.add(Calendar.MONTH, 3);
      } else if (intervalType.equals("month")) //$NON-NLS-1$
      {
         timestampCalendar.add(Calendar.MONTH, 1);
      } else if (intervalType.equals("week")) //$NON-NLS-1$
      {
         timestampCalendar.add(Calendar.WEEK_OF_YEAR, 1);
      } else if (intervalType.equals("day")) //$NON-NLS-1$
      {
         timestampCalendar.add(Calendar.DATE, 1);
      } else if (intervalType.equals("hour")) //$NON-NLS-1$
      {
         timestampCalendar.add(Calendar.HOUR, 1);
      } else if (intervalType.equals("minute")) //$NON-NLS-1$
      {
         timestampCalendar.add(Calendar.MINUTE, 1);
      }

      if (log.isDebugEnabled())
      {
         log.debug("Incremented timestamp: " + timestampCalendar.getTime()); //$NON-NLS-1$
      }
      return timestampCalendar.getTimeInMillis();

   }

   /**
    * Tells whether the view requires grouping to be handled.
    */
   protected boolean handleGrouping()
   {
      return view.isGroupingHandlingNecessary();
   }

}
