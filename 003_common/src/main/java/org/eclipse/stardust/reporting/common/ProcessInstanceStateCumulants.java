/*
 * Tallies process instances into four counts for one half-open time interval [lowerTimestamp,
 * upperTimestamp). process() is called once per process instance, and each call can add to any of
 * the counters, which the getters then read. The two running counts depend on useIntervalEnds:
 * with it they describe the situation at the interval's end, otherwise at its start. The two
 * in-interval counts are the same in both modes. A state of 2 counts as completed, and the private
 * helpers place a start or end time before, in or after the interval.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

public class ProcessInstanceStateCumulants
{
   private static Logger log = LogUtils.getLogger(ProcessInstanceStateCumulants.class);

   /**
    * Completed processes whose end lies before the reference point: before upperTimestamp with
    * interval ends, before lowerTimestamp otherwise.
    */
   private int completedProcessesCount;

   private int processesCompletedInIntervalCount;

   /**
    * Processes still running at the reference point: they started before it and either are not in
    * state 2 or ended at or after it.
    */
   private int startedProcessesCount;

   private int processesStartedInIntervalCount;

   private final DateFormat dateFormat = DateFormat.getDateTimeInstance();

   private final long lowerTimestamp;

   private final long upperTimestamp;

   private final boolean useIntervalEnds;

   public ProcessInstanceStateCumulants(long lowerTimestamp, long upperTimestamp, boolean useIntervalEnds)
   {
      this.lowerTimestamp = lowerTimestamp;
      this.upperTimestamp = upperTimestamp;
      this.useIntervalEnds = useIntervalEnds;
   }

   /**
    * A process in state 2 with a null end time matches none of the end-based checks, so it can
    * only add to processesStartedInIntervalCount. Example with lower 100 and upper 200, start 50,
    * end 150, state 2: with interval ends it adds to completedProcessesCount. Otherwise it adds to
    * startedProcessesCount, because it was running at 100. In both modes it adds to
    * processesCompletedInIntervalCount but not to processesStartedInIntervalCount.
    */
   public void process(long processStartTime, Timestamp processEndTime, int processState)
   {
      if (processEndTime == null)
      {
         if (log.isDebugEnabled())
         {
            log.debug("null (process end)");
         }
      }
      else
      {
         if (log.isDebugEnabled())
         {
            log.debug(dateFormat.format(new Date(processEndTime.getTime())) + " (process end)");
         }
      }

      // processState 2 is the completed state
      if (useIntervalEnds)
      {
         // If the cumulation is supposed to use and interval ends (instead of starts) the
         // current process:
         // - has to start before the end of the interval
         //   and either
         // - does not yet complete
         //   or
         // - does end after the end of the interval
         if (processState == 2 &&
               (endedBeforeInterval(processEndTime) || endedInInterval(processEndTime)))
         {
            completedProcessesCount++;
         }
         if (!(startedAfterInterval(processStartTime)) &&
               (processState != 2 ||
                     (processState == 2 && endedAfterInterval(processEndTime))))
         {
            startedProcessesCount++;
         }
      }
      else
      {
         // If the cumulation is supposed to use and interval start (instead of starts) the
         // current process:
         // - has to start before the start of the interval
         //   and either
         // - does not yet complete
         //   or
         // - does end after the start of the interval
         if (processState == 2 && endedBeforeInterval(processEndTime))
         {
            completedProcessesCount++;
         }
         if (startedBeforeInterval(processStartTime) &&
               (processState != 2 ||
                     (processState == 2 &&
                           (endedInInterval(processEndTime) || endedAfterInterval(processEndTime)))))
         {
            startedProcessesCount++;
         }
      }

      if (processState == 2 && endedInInterval(processEndTime))
      {
         processesCompletedInIntervalCount++;
      }

      if (startedInInterval(processStartTime))
      {
         processesStartedInIntervalCount++;
      }
   }

   public int getCompletedProcessesCount()
   {
      return completedProcessesCount;
   }

   public int getProcessesCompletedInIntervalCount()
   {
      return processesCompletedInIntervalCount;
   }

   public int getProcessesStartedInIntervalCount()
   {
      return processesStartedInIntervalCount;
   }

   public int getStartedProcessesCount()
   {
      return startedProcessesCount;
   }

   private boolean startedBeforeInterval(long processStartTime)
   {
      if (processStartTime < lowerTimestamp)
      {
         return true;
      }
      return false;
   }

   private boolean endedBeforeInterval(Timestamp processEndTime)
   {
      if (processEndTime != null && processEndTime.getTime() < lowerTimestamp)
      {
         return true;
      }
      return false;
   }

   private boolean startedInInterval(long processStartTime)
   {
      if (processStartTime >= lowerTimestamp && processStartTime < upperTimestamp)
      {
         return true;
      }
      return false;
   }

   /**
    * The range is half-open, so an end exactly at upperTimestamp counts as after the interval, not
    * in it.
    */
   private boolean endedInInterval(Timestamp processEndTime)
   {
      if (processEndTime != null && (processEndTime.getTime() >= lowerTimestamp && processEndTime.getTime() < upperTimestamp))
      {
         return true;
      }
      return false;
   }

   private boolean startedAfterInterval(long processStartTime)
   {
      if (processStartTime >= upperTimestamp)
      {
         return true;
      }
      return false;
   }

   private boolean endedAfterInterval(Timestamp processEndTime)
   {
      if (processEndTime != null && processEndTime.getTime() >= upperTimestamp)
      {
         return true;
      }
      return false;
   }
}
