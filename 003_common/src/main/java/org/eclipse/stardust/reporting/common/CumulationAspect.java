/*
 * Groups a time-ordered stream of uncumulated rows into consecutive half-open intervals
 * [lowerTimestamp, upperTimestamp) and emits one output row per group-by value tuple for each
 * interval. processRow adds each row to per-group evaluators: a Cumulants for every cumulatable
 * column and a DistinctEvaluator for every other column. The two LazyInitializerMap fields create
 * these evaluator arrays the first time a group tuple is seen. When a row falls past the current
 * interval, the interval's results are flushed into cumulatedRows and empty rows are added for
 * skipped intervals. Empty padding rows also cover the span before the first row and, through
 * getCumulatedRows, the span after the last row up to endTimestamp.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.stardust.common.OneElementIterator;

public class CumulationAspect extends AbstractCumulationAspect
{
   private static Logger log = LogUtils.getLogger(CumulationAspect.class);

   /**
    * Cumulated rows to be returned.
    */
   private List cumulatedRows = new ArrayList();

   /**
    * Index of the timestamp column in an incoming uncumulated row; that slot must hold a
    * java.sql.Timestamp.
    */
   protected int uncumulatedTimestampColumnIndex;

   /**
    * Position in view.getGroupColumns() of the column that receives the interval start in output
    * rows.
    */
   protected int cumulatedTimestampColumnIndex;

   /**
    * Position in view.getGroupColumns() of the column that receives the row count, read from the
    * group's first Cumulants.
    */
   protected int volumeColumnIndex;

   /**
    * Width of every output row: a cumulatable column takes four slots (minimum, maximum, average,
    * deviation), and every other column takes one.
    */
   protected int columnCount;

   /**
    * Maps each group column to its index in the uncumulated row; doProcessRow skips entries below
    * zero.
    */
   protected int[] columnIndexUncumulated;

   /** the lower interval boundary */
   protected long lowerTimestamp;

   /** the upper interval boundary */
   protected long upperTimestamp;

   /**
    * Counts processRow calls; a zero count makes trailing padding start at startTimestamp instead
    * of after the last interval.
    */
   protected int processedRowsCount;

   /**
    * Group-by tuple to Cumulants[], one per cumulatable column in group-column order.
    */
   private Map groupByCumulantsArrayMap;

   /**
    * Group-by tuple to DistinctEvaluator[], one per uncumulatable column in group-column order.
    */
   private Map groupByDistinctEvalArrayMap;

   /**
    * Map whose get never returns null for a new key: it has the initializer store a fresh
    * evaluator array first. Only clear, get, keySet, put, putAll and remove work; every other Map
    * method throws UnsupportedOperationException.
    */
   protected class LazyInitializerMap implements Map
   {
      private final Map delegate;

      private final EvaluatorInitializer initializer;

      public LazyInitializerMap(Map delegate, EvaluatorInitializer initializer)
      {
         this.delegate = delegate;
         this.initializer = initializer;
      }

      @Override
      public void clear()
      {
         delegate.clear();
      }

      @Override
      public boolean containsKey(Object key)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean containsValue(Object value)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public Set entrySet()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean equals(Object o)
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public Object get(Object key)
      {
         Object value = delegate.get(key);

         // The initializer writes into the delegate itself, so the second lookup finds the new
         // array; keys are matched by the delegate's comparator, not by array identity.
         if (value == null)
         {
            initializer.initialize((Object[]) key, delegate);
            return delegate.get(key);
         }
         else
         {
            return value;
         }
      }

      @Override
      public int hashCode()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean isEmpty()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public Set keySet()
      {
         return delegate.keySet();
      }

      @Override
      public Object put(Object key, Object value)
      {
         return delegate.put(key, value);
      }

      @Override
      public void putAll(Map map)
      {
         delegate.putAll(map);
      }

      @Override
      public Object remove(Object key)
      {
         return delegate.remove(key);
      }

      @Override
      public int size()
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public Collection values()
      {
         throw new UnsupportedOperationException();
      }

      /**
       * Read-only view used when iterating, so reads there never create entries.
       */
      public Map getDelegate()
      {
         return Collections.unmodifiableMap(delegate);
      }
   }

   /**
    * Callback that must put an evaluator array for groupByValues into evaluators;
    * LazyInitializerMap.get depends on it.
    */
   protected interface EvaluatorInitializer
   {
      public void initialize(Object[] groupByValues, Map evaluators);
   }

   protected class CumulantsInitializer implements EvaluatorInitializer
   {
      @Override
      public void initialize(Object[] groupByValues, Map evaluators)
      {
         initializeCumulants(groupByValues, evaluators);
      }
   }

   protected class DistinctEvaluatorInitializer implements EvaluatorInitializer
   {
      @Override
      public void initialize(Object[] groupByValues, Map evaluators)
      {
         initializeDistinctEvaluators(groupByValues, evaluators);
      }
   }

   /**
    * Constructor for partial initialization
    */
   protected CumulationAspect(View view)
   {
      super(view, 0, 0);
      uncumulatedTimestampColumnIndex = view.getUncumulatedTimestampColumnIndex();
      cumulatedTimestampColumnIndex = view.getCumulatedTimestampColumnIndex();
      volumeColumnIndex = view.getCumulatedVolumeColumnIndex();
      columnCount = view.getLeafColumnsCumulated().size();

      if (log.isDebugEnabled())
      {
         log.debug("Uncumulated timestamp column: " + uncumulatedTimestampColumnIndex);
         log.debug("Cumulated timestamp column: " + cumulatedTimestampColumnIndex);
         log.debug("Volume column: " + volumeColumnIndex);
         log.debug("Leaf columns of the cumulated view: " + columnCount);
      }

      // Map column indices of uncumulated view
      // to column indices of cumulated view.
      columnIndexUncumulated = new int[view.getGroupColumns().size()];
      // A column gets a mapped index if it is cumulatable or is neither the cumulated timestamp
      // nor the volume column; other entries keep the default 0.
      for (int n = 0; n < view.getGroupColumns().size(); n++)
      {
         GroupColumn column = (GroupColumn) view.getGroupColumns().get(n);
         if (column.isCumulatable()
               || (n != cumulatedTimestampColumnIndex && n != volumeColumnIndex))
         {
            columnIndexUncumulated[n] = view.getColumnIndexUncumulated(column);
         }
      }
      // Equal bounds mean that no interval has been opened yet; processRow tests this to emit
      // leading padding.
      lowerTimestamp = startTimestamp;
      upperTimestamp = startTimestamp;
      processedRowsCount = 0;
      
      // lazy maps create evaluators only for group values present in the result set
      groupByCumulantsArrayMap = new LazyInitializerMap(new TreeMap(new GroupByValuesComparator()), new CumulantsInitializer());
      groupByDistinctEvalArrayMap = new LazyInitializerMap(new TreeMap(new GroupByValuesComparator()), new DistinctEvaluatorInitializer());
   }

   /**
    * Constructor that also initializes the Cumulation Aspect with the given Timestamps. It
    * initialize the grouping as well as the evaluators that are needed internally.
    */
   public CumulationAspect(View view, long startTimestamp, long endTimestamp)
   {
      // The timestamps must be set before any row is processed, because interval movement starts
      // from startTimestamp.
      this(view);
      initializeTimestamps(startTimestamp, endTimestamp);

      LogUtils.enterInternal(log, "CumulationAspect");
      // Without grouping, the single NULL_GROUP_VALUE entry is created up front; with grouping,
      // entries appear lazily as tuples occur in rows.
      if (handleGrouping())
      {
         groupByColumnIndexes = new int[view.getGroupByGroupColumns().size()];

         for (int n = 0; n < view.getGroupByGroupColumns().size(); n++)
         {
            groupByColumnIndexes[n] = view
                  .getColumnIndexUncumulated((GroupColumn) view
                        .getGroupByGroupColumns()
                        .get(n));
         }
      }
      else
      {
         initializeEvaluators(new OneElementIterator(NULL_GROUP_VALUE),
               groupByCumulantsArrayMap, groupByDistinctEvalArrayMap);
      }
      LogUtils.exitInternal(log, "CumulationAspect");
   }

   /**
    * Returns the cumulated rows, including the rows of the last cumulation interval and
    * the trailing padding rows.
    */
   @Override
   public List getCumulatedRows()
   {
      // Each call appends the last interval and the trailing padding again, so it belongs after
      // the final processRow.
      LogUtils.enterInternal(log, "getCumulatedRows()");

      // finish the last cumulation interval(s) and add all remaining cumulated
      // rows
      cumulatedRows.addAll(lastResume());
      cumulatedRows.addAll(getTrailingPaddingRows());

      LogUtils.exitInternal(log, "getCumulatedRows()");
      return Collections.unmodifiableList(cumulatedRows);
   }

   /**
    * Processes a row retrieved from the data aspect of the view.
    * 
    * @param uncumulatedRow row retrieved from the data aspect of the view
    */
   @Override
   public void processRow(Object[] uncumulatedRow)
   {
      LogUtils.enterInternal(log, "processRow");
      // Throws ClassCastException if the timestamp column does not hold a Timestamp.
      long currentTimestamp = ((Timestamp) uncumulatedRow[uncumulatedTimestampColumnIndex])
            .getTime();

      processedRowsCount++;

      if (log.isDebugEnabled())
      {
         log.debug("Processing next row with timestamp " + new Date(currentTimestamp));
      }

      // The first row opens the interval at startTimestamp and adds an empty row set for every
      // interval that lies wholly before it.
      if (lowerTimestamp == upperTimestamp)
      {
         cumulatedRows.addAll(getLeadingPaddingRows(currentTimestamp));

         if (log.isDebugEnabled())
         {
            log.debug("First interval boundaries retrieved: "
                  + new Date(lowerTimestamp) + ", " + new Date(upperTimestamp));
         }
      }

      // Flushes the current interval, then adds empty rows for each interval skipped. Example with
      // length-10 intervals: in [10,20), a row at 45 flushes 10, moves to [20,30), pads 20 and 30,
      // and stops at [40,50).
      if (isIntervalExceded(currentTimestamp))
      {
         cumulatedRows
               .addAll(getCollectedRows(new Timestamp(lowerTimestamp), groupByCumulantsArrayMap, groupByDistinctEvalArrayMap));

         moveInterval();

         while (upperTimestamp <= currentTimestamp)
         {
            cumulatedRows.addAll(createEmptyRows(lowerTimestamp, columnCount,
                  cumulatedTimestampColumnIndex, volumeColumnIndex));
            moveInterval();
         }
      }

      if (log.isDebugEnabled())
      {
         log.debug("Interval processing");
      }

      // Rows before lowerTimestamp, such as those earlier than startTimestamp, are counted but not
      // cumulated.
      if (isStartedInInterval(currentTimestamp))
      {
         doProcessRow(uncumulatedRow, groupByCumulantsArrayMap, groupByDistinctEvalArrayMap);
      }
      LogUtils.exitInternal(log, "processRow");
   }

   /**
    * Used for incremental processing of rows.
    * @param uncumulatedRows rows to process
    */
   @Override
   public void processRows(List uncumulatedRows)
   {
      // Same effect as calling processRow on each element in list order; elements must be
      // Object[].
      LogUtils.enterInternal(log, "processRows");
      for (Iterator i = uncumulatedRows.iterator(); i.hasNext(); )
      {
         Object [] row = (Object []) i.next();
         processRow(row);
      }
      LogUtils.exitInternal(log, "processRows");
   }


   /**
    * Builds the row's group-by tuple, fetches or lazily creates its evaluator arrays, and feeds
    * each non-group column to the next Cumulants or DistinctEvaluator. Both array indexes advance
    * in group-column order, which must match the order getCollectedRows and lastResume read them
    * in.
    */
   protected void doProcessRow(Object[] uncumulatedRow, Map groupByCumulantsArrayMap, Map groupByDistinctEvalArrayMap)
   {
      // Without grouping, every row shares the one NULL_GROUP_VALUE key.
      Object[] values = NULL_GROUP_VALUE;
      if (handleGrouping())
      {

         values = new Object[groupByColumnIndexes.length];
         for (int n = 0; n < groupByColumnIndexes.length; n++)
         {
            if (log.isDebugEnabled())
            {
               log.debug("Uncumulated row for group by column " + n + ": "
                     + uncumulatedRow[groupByColumnIndexes[n]]);
            }

            values[n] = uncumulatedRow[groupByColumnIndexes[n]];
         }
      }

      // The lazy map guarantees non-null arrays here, even for a tuple seen for the first time.
      Cumulants[] cumulantsArray = (Cumulants[]) groupByCumulantsArrayMap.get(values);
      DistinctEvaluator[] distinctEvalArray = (DistinctEvaluator[]) groupByDistinctEvalArrayMap
            .get(values);

      for (int n = 0, cumulantsArrayIndex = 0, distinctEvalArrayIndex = 0; n < view
            .getGroupColumns().size(); n++)
      {
         GroupColumn column = (GroupColumn) view.getGroupColumns().get(n);

         if (log.isDebugEnabled())
         {
            log.debug("Processing column " + column.getFullName());
         }

         // Group-by columns are stored as keys, not evaluated, and a negative mapped index means
         // the column has no source in the uncumulated row.
         if (!view.getGroupByGroupColumns().contains(column)
               && columnIndexUncumulated[n] >= 0)
         {
            if (column.isCumulatable())
            {
               // A cumulatable column's value must be a Number, otherwise this throws
               // ClassCastException.
               cumulantsArray[cumulantsArrayIndex]
                     .addValue((Number) uncumulatedRow[columnIndexUncumulated[n]]);
               cumulantsArrayIndex++;
            }
            else if (n != cumulatedTimestampColumnIndex && n != volumeColumnIndex)
            {
               distinctEvalArray[distinctEvalArrayIndex]
                     .addValue(uncumulatedRow[columnIndexUncumulated[n]]);
               distinctEvalArrayIndex++;
            }
         }
      }
   }

   /**
    * Creates both evaluator arrays for every tuple the iterator yields; the elements must be
    * Object[].
    */
   protected void initializeEvaluators(Iterator iterator, Map groupByCumulantsArrayMap,
         Map groupByDistinctEvalArrayMap)
   {
      while (iterator.hasNext())
      {
         Object[] groupByValues = (Object[]) iterator.next();
         initializeCumulants(groupByValues, groupByCumulantsArrayMap);
         initializeDistinctEvaluators(groupByValues, groupByDistinctEvalArrayMap);
      }
   }

   /**
    * Builds one new Cumulants per cumulatable column and stores the array under the tuple,
    * replacing any array held by an equal key.
    */
   protected void initializeCumulants(Object[] groupByValues,
         Map groupByCumulantsArrayMap)
   {
      Cumulants[] cumulantsArray = new Cumulants[view.getCumulatableColumnsCount()];
      for (int n = 0; n < cumulantsArray.length; n++)
      {
         cumulantsArray[n] = new Cumulants();
      }

      groupByCumulantsArrayMap.put(groupByValues, cumulantsArray);
   }

   /**
    * Same as initializeCumulants, but with a DistinctEvaluator per uncumulatable column.
    */
   protected void initializeDistinctEvaluators(Object[] groupByValues,
         Map groupByDistinctEvalArrayMap)
   {
      DistinctEvaluator[] distinctEvalArray = new DistinctEvaluator[view
            .getUncumulatableColumnsCount()];
      for (int n = 0; n < distinctEvalArray.length; n++)
      {
         distinctEvalArray[n] = new DistinctEvaluator();
      }

      groupByDistinctEvalArrayMap.put(groupByValues, distinctEvalArray);
   }

   protected void initializeTimestamps(long startTimestamp, long endTimestamp)
   {
      this.startTimestamp = startTimestamp;
      this.endTimestamp = endTimestamp;

      // Equal bounds reset the 'no interval yet' state checked by processRow.
      lowerTimestamp = startTimestamp;
      upperTimestamp = startTimestamp;
   }

   /**
    * Adds empty rows for each interval after the last one written, up to endTimestamp. Example
    * with length 10 and endTimestamp 50 after the interval [20,30): intervals 30 and 40 are
    * padded, then [50,60) ends the loop, because its upper bound 60 exceeds 50.
    */
   protected List getTrailingPaddingRows()
   {
      LogUtils.enterInternal(log, "getTrailingPaddingRows()");
      List rows = new ArrayList();

      // A "single" interval already spans to endTimestamp, so no padding follows it.
      if (view.getIntervalType().equals("single"))
      {
         return rows;
      }

      if (upperTimestamp == endTimestamp)
      {
         return rows;
      }

      // Moves to the interval after the current one, or to the very first interval if no row was
      // processed.
      moveInterval(getStartTimestampForTrailingPaddingRows());

      while (upperTimestamp <= endTimestamp)
      {
         rows.addAll(createEmptyRows(lowerTimestamp, columnCount,
               cumulatedTimestampColumnIndex, volumeColumnIndex));
         moveInterval();
      }

      LogUtils.exitInternal(log, "getTrailingPaddingRows()");
      return rows;
   }

   /**
    * Summarizes the still-open interval the same way getCollectedRows does, stamping rows with the
    * lowerTimestamp field. Tuples from the view's key iterator that never occurred in rows have
    * null arrays and produce rows with group values, volume 0 and null results.
    */
   protected List lastResume()
   {
      LogUtils.enterInternal(log, "lastResume()");
      List returnList = new ArrayList();
      // The delegates are read so that iterating keys supplied by the view does not create
      // evaluators for them.
      Map groupByCumulantsArrayDelegate = ((LazyInitializerMap) groupByCumulantsArrayMap).getDelegate();
      Map groupByDistinctEvalArrayDelegate = ((LazyInitializerMap) groupByDistinctEvalArrayMap).getDelegate();
      
      for (Iterator i = getCumulationKeyIterator(groupByCumulantsArrayDelegate); i.hasNext(); )
      {
         Object[] groupByValues = (Object[]) i.next();
         Cumulants[] cumulantsArray = (Cumulants[]) groupByCumulantsArrayDelegate.get(groupByValues);
         DistinctEvaluator[] distinctEvalArray = (DistinctEvaluator[]) groupByDistinctEvalArrayDelegate
               .get(groupByValues);

         if (cumulantsArray != null)
         {
            for (int n = 0; n < cumulantsArray.length; n++)
            {
               cumulantsArray[n].resume();
            }
         }
         if (distinctEvalArray != null)
         {
            for (int n = 0; n < distinctEvalArray.length; n++)
            {
               distinctEvalArray[n].resume();
            }
         }

         // Output order follows view.getGroupColumns(), with newColumnIndex advancing by one or
         // four slots per column.
         Object[] row = new Object[columnCount];

         for (int n = 0, newColumnIndex = 0, cumulantsArrayIndex = 0, distinctEvalArrayIndex = 0; n < view
               .getGroupColumns().size(); n++)
         {
            GroupColumn column = (GroupColumn) view.getGroupColumns().get(n);

            if (n == cumulatedTimestampColumnIndex)
            {
               row[newColumnIndex] = new Timestamp(lowerTimestamp);
               newColumnIndex++;
            }
            else if (n == volumeColumnIndex)
            {
               int volume = 0;
               if (cumulantsArray != null)
               {
                  volume = cumulantsArray[0].getVolume();
               }
               row[newColumnIndex] = new Integer(volume);
               newColumnIndex++;
            }
            else if (view.getGroupByGroupColumns().contains(column))
            {
               row[newColumnIndex] = groupByValues[view.getGroupByGroupColumns()
                     .indexOf(column)];
               newColumnIndex++;
            }
            else if (column.isCumulatable())
            {
               if (cumulantsArray != null)
               {
                  row[newColumnIndex] = cumulantsArray[cumulantsArrayIndex].getMinimum();
                  row[newColumnIndex + 1] = cumulantsArray[cumulantsArrayIndex]
                        .getMaximum();
                  row[newColumnIndex + 2] = cumulantsArray[cumulantsArrayIndex]
                        .getAverage();
                  row[newColumnIndex + 3] = cumulantsArray[cumulantsArrayIndex]
                        .getDeviation();
               }
               newColumnIndex += 4;
               cumulantsArrayIndex++;
            }
            else if (!column.isCumulatable())
            {
               if (distinctEvalArray != null)
               {
                  DistinctEvaluator distinctEvaluator = distinctEvalArray[distinctEvalArrayIndex];
                  // A non-cumulatable column gets a value only when isDistinct() holds, and then
                  // it takes the first element of getDistinctValues(); otherwise it stays null.
                  if (distinctEvaluator.isDistinct())
                  {
                     row[newColumnIndex] = distinctEvaluator.getDistinctValues()
                           .iterator().next();
                  }
               }
               distinctEvalArrayIndex++;
               newColumnIndex++;
            }
         }
         returnList.add(row);
      }
      LogUtils.exitInternal(log, "lastResume()");
      return returnList;
   }

   /**
    * The upper bound is excluded, so a row at exactly upperTimestamp closes the interval. A
    * "single" interval ends at endTimestamp, and no interval follows it.
    */
   protected boolean isIntervalExceded(long currentTimestamp)
   {
      if (currentTimestamp > upperTimestamp || (currentTimestamp == upperTimestamp
            && !view.getIntervalType().equals("single")))
      {
         return true;
      }
      return false;
   }

   protected int getUncumulatedTimestampColumnIndex()
   {
      return uncumulatedTimestampColumnIndex;
   }

   protected long getLowerTimestamp()
   {
      return lowerTimestamp;
   }

   protected long getUpperTimestamp()
   {
      return upperTimestamp;
   }

   /**
    * Builds one summary row per group tuple for the interval being closed. Both maps must be
    * LazyInitializerMap instances, otherwise the casts below throw.
    */
   protected List getCollectedRows(Timestamp lowerTimestamp, Map groupByCumulantsArrayMap,
         Map groupByDistinctEvalArrayMap)
   {
      List returnList = new ArrayList();
      Map groupByCumulantsArrayDelegate = ((LazyInitializerMap) groupByCumulantsArrayMap).getDelegate();
      Map groupByDistinctEvalArrayDelegate = ((LazyInitializerMap) groupByDistinctEvalArrayMap).getDelegate();
      
      for (Iterator i = getCumulationKeyIterator(groupByCumulantsArrayDelegate); i.hasNext(); )
      {
         Object[] groupByValues = (Object[]) i.next();
         Cumulants[] cumulantsArray = (Cumulants[]) groupByCumulantsArrayDelegate.get(groupByValues);
         DistinctEvaluator[] distinctEvalArray = (DistinctEvaluator[]) groupByDistinctEvalArrayDelegate
               .get(groupByValues);

         if (cumulantsArray != null)
         {
            for (int n = 0; n < cumulantsArray.length; n++)
            {
               cumulantsArray[n].resume();
            }
         }
         if (distinctEvalArray != null)
         {
            for (int n = 0; n < distinctEvalArray.length; n++)
            {
               distinctEvalArray[n].resume();
            }
         }

         Object[] row = new Object[columnCount];

         for (int n = 0, newColumnIndex = 0, cumulantsArrayIndex = 0, distinctEvalArrayIndex = 0; n < view
               .getGroupColumns().size(); n++)
         {
            GroupColumn column = (GroupColumn) view.getGroupColumns().get(n);

            if (n == cumulatedTimestampColumnIndex)
            {
               // This is the Timestamp parameter, which shadows the field, so every row of the
               // interval shares the same Timestamp object.
               row[newColumnIndex] = lowerTimestamp;
               newColumnIndex++;
            }
            else if (n == volumeColumnIndex)
            {
               int volume = 0;
               if (cumulantsArray != null)
               {
                  volume = cumulantsArray[0].getVolume();
               }
               row[newColumnIndex] = new Integer(volume);
               newColumnIndex++;
            }
            else if (view.getGroupByGroupColumns().contains(column))
            {
               row[newColumnIndex] = groupByValues[view.getGroupByGroupColumns()
                     .indexOf(column)];
               newColumnIndex++;
            }
            else if (column.isCumulatable())
            {
               if (cumulantsArray != null)
               {
                  row[newColumnIndex] = cumulantsArray[cumulantsArrayIndex].getMinimum();
                  row[newColumnIndex + 1] = cumulantsArray[cumulantsArrayIndex]
                        .getMaximum();
                  row[newColumnIndex + 2] = cumulantsArray[cumulantsArrayIndex]
                        .getAverage();
                  row[newColumnIndex + 3] = cumulantsArray[cumulantsArrayIndex]
                        .getDeviation();
               }
               newColumnIndex += 4;
               cumulantsArrayIndex++;
            }
            else if (!column.isCumulatable())
            {
               if (distinctEvalArray != null)
               {
                  DistinctEvaluator distinctEvaluator = distinctEvalArray[distinctEvalArrayIndex];
                  if (distinctEvaluator.isDistinct())
                  {
                     row[newColumnIndex] = distinctEvaluator.getDistinctValues()
                           .iterator().next();
                  }
               }
               distinctEvalArrayIndex++;
               newColumnIndex++;
            }
         }
         returnList.add(row);
      }
      return returnList;
   }

   /**
    * Advances to the adjacent interval that begins at the current upper bound.
    */
   protected void moveInterval()
   {
      moveInterval(upperTimestamp);
   }

   protected void moveInterval(long newLowerTimestamp)
   {
      lowerTimestamp = newLowerTimestamp;
      // The interval length depends on the view's interval type through incrementTimestamp.
      upperTimestamp = incrementTimestamp(lowerTimestamp, view.getIntervalType());
   }

   /**
    * Always restarts at startTimestamp. Example with length 10 and startTimestamp 0, for a row at
    * 25: pads 0 and 10, then stops at [20,30).
    */
   private List getLeadingPaddingRows(long timestamp)
   {
      List rows = new ArrayList();

      moveInterval(startTimestamp);

      while (timestamp > upperTimestamp)
      {
         rows.addAll(createEmptyRows(lowerTimestamp, columnCount,
               cumulatedTimestampColumnIndex, volumeColumnIndex));
         moveInterval();
      }

      return rows;
   }

   /**
    * Builds one all-null row per known group tuple, with only the interval start, volume 0 and
    * group values filled in. With grouping and no view-supplied keys, only tuples already seen
    * have keys, so leading padding before the first grouped row produces no rows.
    */
   private List createEmptyRows(long timestamp, int columnCount,
         int cumulatedTimestampColumnIndex, int volumeColumnIndex)
   {
      List rows = new ArrayList();
      LogUtils.enterInternal(log, "createEmptyRow()");

      // keySet reads the delegate, so it creates no evaluators.
      for (Iterator i = getCumulationKeyIterator(groupByCumulantsArrayMap); i.hasNext(); )
      {
         Object[] groupByValues = (Object[]) i.next();
         Object[] row = new Object[columnCount];

         for (int n = 0, newColumnIndex = 0; n < view.getGroupColumns().size(); n++)
         {
            GroupColumn column = (GroupColumn) view.getGroupColumns().get(n);

            if (n == cumulatedTimestampColumnIndex)
            {
               row[newColumnIndex] = new Timestamp(timestamp);
               newColumnIndex++;
            }
            else if (n == volumeColumnIndex)
            {
               row[newColumnIndex] = new Integer(0);
               newColumnIndex++;
            }
            else if (view.getGroupByGroupColumns().contains(column))
            {
               Object groupByValue = groupByValues[view.getGroupByGroupColumns().indexOf(
                     column)];
               row[newColumnIndex] = groupByValue;
               newColumnIndex++;
            }
            else if (column.isCumulatable())
            {
               row[newColumnIndex] = null;
               row[newColumnIndex + 1] = null;
               row[newColumnIndex + 2] = null;
               row[newColumnIndex + 3] = null;
               newColumnIndex += 4;
            }
            else if (!column.isCumulatable())
            {
               row[newColumnIndex] = null;
               newColumnIndex++;
            }
         }
         rows.add(row);
      }

      LogUtils.exitInternal(log, "createEmptyRow()");
      return rows;
   }

   /**
    * Supplies group keys: the view's full key set if it provides empty group values, otherwise the
    * keys collected so far, or the single null key without grouping.
    */
   private Iterator getCumulationKeyIterator(Map localGroupByCumulantsArrayMap)
   {
      return view.isProvidingEmptyGroupValues()
            ? view.getCumulationKeyIterator()
            : (handleGrouping()
                  ? localGroupByCumulantsArrayMap.keySet().iterator()
                  : Collections.singleton(NULL_GROUP_VALUE)
                  .iterator());
   }

   private long getStartTimestampForTrailingPaddingRows()
   {
      if (processedRowsCount == 0)
      {
         return startTimestamp;
      }
      else
      {
         return upperTimestamp;
      }
   }

   /**
    * Half-open test: a row at exactly upperTimestamp belongs to the next interval; the parameter
    * shadows the field of the same name.
    */
   private boolean isStartedInInterval(long startTimestamp)
   {
      if (startTimestamp >= lowerTimestamp && startTimestamp < upperTimestamp)
      {
         return true;
      }
      return false;
   }
}
