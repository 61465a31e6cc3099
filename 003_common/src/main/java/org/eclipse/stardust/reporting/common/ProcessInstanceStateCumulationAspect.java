/*
 * Turns uncumulated process instance rows into one output row per time interval and group, holding
 * counts of completed and started processes. processRows gathers the rows into per-group lists. It
 * then walks contiguous intervals from startTimestamp, feeds every process of every group into one
 * ProcessInstanceStateCumulants per interval and group, and keeps the last process seen for the
 * model columns. getCumulatedRows later reads these maps in interval order to build the rows. All
 * three maps are TreeMaps with comparators, because their keys are arrays or key objects that lack
 * value equality.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cumulate ProcessInstances based on the ProcessState.
 *
 */
public class ProcessInstanceStateCumulationAspect
      extends AbstractCumulationAspect
{
   private static Logger log = LogUtils.getLogger(ProcessInstanceStateCumulationAspect.class);

   // Interval
   private long lowerTimestamp;

   private long upperTimestamp;

   /**
    * Handed to every ProcessInstanceStateCumulants to choose whether the running counts refer to
    * the end or the start of each interval.
    */
   private final boolean useIntervalEnds;

   // Group -> list of ProcessData
   private Map groupProcessListMap;

   // (Interval, GroupByKeys) -> (last) ProcessInstance in Group
   private Map processPerIntervallAndGroup;

   // Interval -> (Group -> ProcessInstanceStateCumulants)
   private Map cumulantsGroupPerInterval;

   public ProcessInstanceStateCumulationAspect(View view, long startTimestamp,
         long endTimestamp, boolean useIntervalEnds)
   {
      super(view, startTimestamp, endTimestamp);

      LogUtils.enterInternal(log, "ProcessInstanceStateCumulationAspect");
      this.cumulantsGroupPerInterval = new TreeMap(new IntervalComparator());
      this.processPerIntervallAndGroup = new TreeMap(new IntervalGroupKeyComparator());

      this.useIntervalEnds = useIntervalEnds;

      this.groupProcessListMap = new TreeMap(new GroupByValuesComparator());

      // Each group-by column is mapped to its index in the uncumulated row, so processRows can
      // pick the group key values out of each row by position.
      if (handleGrouping())
      {
         groupByColumnIndexes = new int[view.getGroupByGroupColumns().size()];
         for (int n = 0; n < view.getGroupByGroupColumns().size(); n++)
         {
            groupByColumnIndexes[n] = view.getColumnIndexUncumulated(
                  (GroupColumn) view.getGroupByGroupColumns().get(n));
         }
      }

      LogUtils.exitInternal(log, "ProcessInstanceStateCumulationAspect");
   }

   /**
    * The row array is sized by the view's leaf fields, and positions 0 to 8 follow a fixed layout.
    * They hold the model id, process id, name and description of the last process seen for the
    * interval and group, then the interval's lower timestamp, then the completed,
    * completed-in-interval, started and started-in-interval counts.
    */
   @Override
   public List getCumulatedRows()
   {
      LogUtils.enterInternal(log, "getCumulatedRows()");

      List rows = new ArrayList();

      // Add model informations
      // Proces the processInstance
      // Add Interval dates
      // Output Counts
      // If grouping fill Group Columns
      for (Iterator intervalIter = cumulantsGroupPerInterval.entrySet().iterator(); intervalIter.hasNext();)
      {
         Map.Entry entry = (Map.Entry) intervalIter.next();
         Interval interval = (Interval) entry.getKey();
         Map cumulantsGroup = (Map) entry.getValue();

         // With empty group values, the view's full key set is used, so groups without data still
         // yield a row with null counts. Otherwise only groups seen in processRows are listed, and
         // a group without cumulants for this interval is logged and skipped.
         for (Iterator groupValues = view.isProvidingEmptyGroupValues()
               ? view.getCumulationKeyIterator() : groupProcessListMap.keySet()
               .iterator(); groupValues.hasNext();)
         {
            Object[] groupValue = (Object[]) groupValues.next();

            ProcessInstanceStateCumulants cumulants = (ProcessInstanceStateCumulants) cumulantsGroup.get(groupValue);
            if (null == cumulants && !view.isProvidingEmptyGroupValues())
            {
               log.error("No vector for group by keys.");
               continue;
            }

            Object[] row = new Object[view.getLeafFields().size()];

            // Add model informations
            ProcessData processData = (ProcessData) processPerIntervallAndGroup
                  .get(new IntervalGroupKey(interval, groupValue));

            // No process is recorded for a key that exists only in the view's key set, so for such
            // a key the model columns stay null.
            if (processData != null)
            {
               row[0] = processData.getModelId();
               row[1] = processData.getProcessID();
               row[2] = processData.getProcessName();
               row[3] = processData.getProcessDescription();
            }
            else
            {
               row[0] = null;
               row[1] = null;
               row[2] = null;
               row[3] = null;
            }

            // Add Interval dates
            row[4] = interval.getLowerTimestamp();

            // Output Counts
            if (null != cumulants)
            {
               row[5] = new Integer(cumulants.getCompletedProcessesCount());
               row[6] = new Integer(cumulants.getProcessesCompletedInIntervalCount());
               row[7] = new Integer(cumulants.getStartedProcessesCount());
               row[8] = new Integer(cumulants.getProcessesStartedInIntervalCount());
            }
            else
            {
               row[5] = null;
               row[6] = null;
               row[7] = null;
               row[8] = null;
            }

            // If grouping fill Group Columns
            if (handleGrouping())
            {
               for (int n = 0; n < groupValue.length; n++)
               {
                  GroupColumn groupColumn = (GroupColumn) view.getGroupByGroupColumns()
                        .get(n);

                  // groupColumn may be StartingProcessId, StartingModelID
                  // or
                  // StartingModelOid, none of which has a location/type
                  // in the
                  // resultSet
                  // of the HDM
                  if (!groupColumn.isPredefined())
                  {
                     // Only non-predefined group columns that appear among the leaf fields are
                     // copied, each placed at that column's index in the leaf field list.
                     int index = view.getLeafFields().indexOf(groupColumn);
                     if (-1 != index)
                     {
                        row[index] = groupValue[n];
                     }
                  }
               }
            }

            rows.add(row);
         }
      }

      LogUtils.exitInternal(log, "getCumulatedRows()");
      return rows;
   }

   /**
    * Each uncumulated row must hold the model id, process id, name and description as Strings at 0
    * to 3, the state as an Integer at 5, a non-null start Timestamp at 9 and an end Timestamp,
    * possibly null, at 10.
    */
   @Override
   public void processRows(List uncumulatedRows)
   {
      LogUtils.enterInternal(log, "processRows()");

      // Lists from an earlier call are reset to null, because the cumulants persist across calls
      // and would otherwise count earlier processes again. Calling put on an existing key does not
      // change the structure, so the key iterator stays valid.
      for (Iterator iter = groupProcessListMap.keySet().iterator(); iter.hasNext();)
      {
         groupProcessListMap.put(iter.next(), null);
      }

      for (Iterator iterator = uncumulatedRows.iterator(); iterator.hasNext();)
      {
         Object[] row = (Object[]) iterator.next();
         // Without grouping, the key is a one-element array holding the row's value at index 4 as
         // a Long.
         Object[] groupValues = new Object[] {(Long) row[4]};
         if (handleGrouping())
         {
            groupValues = new Object[groupByColumnIndexes.length];
            for (int n = 0; n < groupByColumnIndexes.length; n++)
            {
               groupValues[n] = row[groupByColumnIndexes[n]];
            }
         }

         // groupProcessListMap is a TreeMap, so this lookup goes through GroupByValuesComparator
         // rather than array identity.
         List processes = (List) groupProcessListMap.get(groupValues);
         if (null == processes)
         {
            processes = new ArrayList();
            groupProcessListMap.put(groupValues, processes);
         }

         processes.add(new ProcessData((String) row[0], (String) row[1], (String) row[2], (String) row[3],
               ((Timestamp) row[9]).getTime(), (Timestamp) row[10], ((Integer) row[5]).intValue()));
      }

      moveInterval(startTimestamp);

      // Only intervals that end at or before endTimestamp are processed, so a trailing partial
      // interval is dropped. For example, with start 0, end 25 and length 10 the sweep covers
      // [0,10) and [10,20), then stops because the next upper bound, 30, exceeds 25.
      while (upperTimestamp <= endTimestamp && lowerTimestamp != endTimestamp)
      {
         // Create Interval
         Interval interval = new Interval(new Timestamp(lowerTimestamp),
               new Timestamp(upperTimestamp));
         if (log.isDebugEnabled())
         {
            log.debug("New Interval: (" + interval.getLowerTimestamp() + ", "
                  + interval.getUpperTimestamp());
         }

         // If first time for this interval create the cumulants group
         // Interval -> (Group -> ProcessInstanceStateCumulants)
         Map cumulantsGroup = (Map) cumulantsGroupPerInterval.get(interval);
         // Intervals are compared with IntervalComparator, so in a later call an Interval that
         // compares equal reuses this group map, and its cumulants keep adding up.
         if (null == cumulantsGroup)
         {
            cumulantsGroup = new TreeMap(new GroupByValuesComparator());
            cumulantsGroupPerInterval.put(interval, cumulantsGroup);
         }

         for (Iterator groupValues = groupProcessListMap.keySet().iterator(); groupValues
               .hasNext();)
         {
            Object[] groupValue = (Object[]) groupValues.next();
            List processes = (List) groupProcessListMap.get(groupValue);
            if (null == processes)
            {
               log.error("No vector for group by keys.");
               continue;
            }

            ProcessInstanceStateCumulants cumulants = (ProcessInstanceStateCumulants) cumulantsGroup
                  .get(groupValue);
            // The new cumulants capture the current interval bounds, so they are valid only for
            // this interval.
            if (cumulants == null)
            {
               cumulants = new ProcessInstanceStateCumulants(this.lowerTimestamp, this.upperTimestamp,
                     this.useIntervalEnds);
               cumulantsGroup.put(groupValue, cumulants);
            }

            ProcessData processData = null;
            for (Iterator iterator = processes.iterator(); iterator.hasNext();)
            {
               processData = (ProcessData) iterator.next();

               cumulants.process(processData.getStartTime(),
                     processData.getEndTime(), processData.getState());
            }

            // The last process in the list, which is the group's last row in this batch, supplies
            // the model columns for this interval and group. An empty list leaves no entry.
            if (processData != null)
            {
               processPerIntervallAndGroup
                     .put(new IntervalGroupKey(interval, groupValue), processData);
            }
         }

         moveInterval();
      }

      LogUtils.exitInternal(log, "processRows()");
   }

   @Override
   public void processRow(Object[] uncumulatedRow)
   {
      LogUtils.enterInternal(log, "processRow()");

      // A single row runs the whole interval sweep, and because processRows resets the group lists
      // first, only this row adds to the counts.
      processRows(Arrays.asList(new Object[] {uncumulatedRow}));

      LogUtils.exitInternal(log, "processRow()");
   }

   protected void moveInterval()
   {
      moveInterval(upperTimestamp);
   }

   protected void moveInterval(long newLowerTimestamp)
   {
      lowerTimestamp = newLowerTimestamp;
      // The interval length comes from view.getIntervalType(). Both bounds are fields read by the
      // sweep in processRows and by each new ProcessInstanceStateCumulants.
      upperTimestamp = incrementTimestamp(lowerTimestamp, view.getIntervalType());
   }

   /**
    * Holds the values processRows takes from one uncumulated row; startTime is in milliseconds,
    * and endTime may be null.
    */
   protected static class ProcessData
   {
      private String modelId;

      private String processID;

      private String processName;

      private String processDescription;

      private long startTime;

      private Timestamp endTime;

      private int state;

      public ProcessData(String modelId, String processID, String processName,
            String processDescription, long startTime, Timestamp endTime,
            int state)
      {
         super();
         this.modelId = modelId;
         this.processID = processID;
         this.processName = processName;
         this.processDescription = processDescription;
         this.startTime = startTime;
         this.endTime = endTime;
         this.state = state;
      }

      public Timestamp getEndTime()
      {
         return endTime;
      }

      public String getProcessDescription()
      {
         return processDescription;
      }

      public String getModelId()
      {
         return modelId;
      }

      public String getProcessID()
      {
         return processID;
      }

      public String getProcessName()
      {
         return processName;
      }

      public long getStartTime()
      {
         return startTime;
      }

      public int getState()
      {
         return state;
      }
   }

   /**
    * Defines no equals or hashCode, so it works only as a key in the TreeMap ordered by
    * IntervalGroupKeyComparator.
    */
   private static class IntervalGroupKey
   {
      private Interval interval;

      private Object[] groupValues;

      private IntervalGroupKey(Interval interval, Object[] groupValues)
      {
         this.interval = interval;
         this.groupValues = groupValues;
      }
   }

   private static class IntervalGroupKeyComparator implements Comparator
   {

      private IntervalComparator intervalComparator = new IntervalComparator();

      private GroupByValuesComparator groupValuesComparator = new GroupByValuesComparator();

      @Override
      public int compare(Object o1, Object o2)
      {
         // Null keys sort first; other keys are ordered by interval and then by group values.
         if (o1 == o2)
         {
            return 0;
         }
         else if (o1 == null && o2 != null)
         {
            return -1;
         }
         else if (o1 != null && o2 == null)
         {
            return 1;
         }

         IntervalGroupKey key1 = (IntervalGroupKey) o1;
         IntervalGroupKey key2 = (IntervalGroupKey) o2;

         int intervalResult = intervalComparator.compare(key1.interval, key2.interval);
         if (intervalResult != 0)
         {
            return intervalResult;
         }
         else
         {
            return groupValuesComparator.compare(key1.groupValues, key2.groupValues);
         }
      }
   }

}
