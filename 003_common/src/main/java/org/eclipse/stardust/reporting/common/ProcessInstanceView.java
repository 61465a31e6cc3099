/*
 * Turns process instance rows from a result set into report rows, either one row per process
 * instance or cumulated into time intervals by the inner StateFilterCumulationAspect. The
 * constructor registers the filter parameters whose positions the getters read by index, and
 * createDefaultFields registers the fixed columns whose order matches the row slots that
 * evaluateResultSet fills. evaluateResultSet checks process and data read permissions, computes
 * durations and worktimes, and reads user-defined columns from a moving result-set cursor. It
 * records some cells in a substitution table that postProcessResults must resolve and clear
 * afterwards on the same instance, using the same JDBC connection context. An empty method
 * annotated with an execution permission serves as the permission definition for data reads.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.stardust.common.OneElementIterator;
import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;
import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.engine.core.runtime.utils.ExecutionPermission;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.StringDataSubstitutionTable;

public class ProcessInstanceView extends AbstractProcessInstanceView
{
   /**
    * Logger for general diagnostics, such as the per-column debug output in evaluateResultSet.
    */
   static Logger log = LogUtils.getLogger(ProcessInstanceView.class);
   /**
    * Second logger, named with the class name plus PERF; evaluateResultSet sends its entry, exit
    * and row-count messages here as well as to log.
    */
   static Logger perf = LogUtils.getLogger(ProcessInstanceView.class.getName() + "PERF", "DEBUG");

   /**
    * When true, evaluateResultSet reads result-set columns 15 to 18 for total and sub-process
    * times, and user-defined columns start at result-set column 19 instead of 15.
    */
   boolean addTotalActiveTimeColumn;

   /**
    * Filled by evaluateResultSet with cells to be replaced and emptied by postProcessResults, so
    * each evaluation must be followed by exactly one post-processing call on this instance.
    */
   private StringDataSubstitutionTable substitutionTable = new
         StringDataSubstitutionTable();

   /**
    * Created on the first data permission check and then reused for every later check, with only
    * its data values reset each time.
    */
   private AuthorizationContext checkReadDataContext;
   
   private AbstractAuthorization2Predicate checkReadDataPredicate;
   
   
   /**
    * Parameter positions follow the order of the addParameter calls below: 0 process id through 11
    * sub-process id, 12 ModelID and 13 ModelOID. The getters read them by these fixed indexes, so
    * inserting or reordering a call shifts every later index.
    */
   public ProcessInstanceView()
   {
      super("ProcessInstance");

      IDbColumn pId = new DbColumn("id", "p");
      IDbColumn pName = new DbColumn("name", "p");
      IDbColumn piOid = new DbColumn("oid", "pi");
      IDbColumn piState = new DbColumn("state", "pi");

      addParameter(
         ReportingCommon_Messages.ColumnProcessId, String.class,
         false, Parameter.STRING_DEFAULT_VALUE, pId.getQualifiedName());
      addParameter(
         ReportingCommon_Messages.ColumnProcessName, String.class,
         false, Parameter.STRING_DEFAULT_VALUE, pName.getQualifiedName());
      addParameter(
         ReportingCommon_Messages.ColumnProcessInstanceOid, Long.class,
         false, Parameter.STRING_DEFAULT_VALUE, piOid.getQualifiedName());
      // State filter defaults to "2", the same state value the cumulation filters treat as
      // completed.
      addParameter(
         ReportingCommon_Messages.ColumnProcessInstanceState, Integer.class,
         false, "2", piState.getQualifiedName());
      // Start and end parameter defaults are taken from a fresh timestamp range when the view is
      // constructed.
      View.ReportingTimestampRange timestampRange = new View.ReportingTimestampRange();
      addParameter(
         ReportingCommon_Messages.ColumnStartDate, java.sql.Timestamp.class, false,
         timestampRange.getSqlStartTimestamp().toString(), null);
      addParameter(
      ReportingCommon_Messages.ColumnEndDate, java.sql.Timestamp.class, false,
         timestampRange.getSqlEndTimestamp().toString(), null);
      addParameter(
         ReportingCommon_Messages.ColumnProcessDuration, Long.class, false,
         Parameter.STRING_DEFAULT_VALUE, null);
      addParameter(
         ReportingCommon_Messages.ColumnProcessWorktime, Long.class, false,
         Parameter.STRING_DEFAULT_VALUE, null);
      addParameter(
         ReportingCommon_Messages.ColumnUseIntervalEnds, Boolean.class, false,
         "true", null);
      addParameter(
         ReportingCommon_Messages.ColumnUseOuterJoins, Boolean.class, false,
         "false", null);
      // Defaults to the STARTED literal, which getPiIntervalStateFilter also uses as its fallback.
      addParameter(
         ReportingCommon_Messages.ColumnIntervalPiStateFilter, String.class, false,
         ProcessInstanceIntervalStateFilter.STARTED_LITERAL, null);
      addParameter(
            ReportingCommon_Messages.ColumnSubProcessId, String.class, false,
            Parameter.STRING_DEFAULT_VALUE, "spiat.sub_pd_id");      
      addParameter(
         "ModelID", String.class,
         false, Parameter.STRING_DEFAULT_VALUE, null);
      addParameter(
         "ModelOID", String.class,
         false, Parameter.STRING_DEFAULT_VALUE, null);
   }

   /**
    * Index 12 is the thirteenth addParameter call in the constructor, "ModelID".
    */
   protected String getModelIdParameter(Object[] parameters)
   {
      return (String) parameters[12];
   }

   /**
    * Index 13 is the last addParameter call, "ModelOID".
    */
   protected String getModelOidParameter(Object[] parameters)
   {
      return (String) parameters[13];
   }

   /**
    * Registration order fixes the row slots written in evaluateResultSet: for uncumulated rows,
    * ModelID 0, ID 1, Name 2, Description 3, OID 4, State 5, StartingUser 6,
    * StartingActivityInstance 7, RootProcessInstance 8, StartTimestamp 9, EndTimestamp 10,
    * ProcessDuration 11, ProcessWorktime 12, TotalActiveTime 13, SubTotalActiveTime 14,
    * SubProcessesWorktime 15. User-defined columns follow from 16.
    */
   protected void createDefaultFields()
   {
      addGroupColumn(createPredefinedColumn("ModelID",
            ReportingCommon_Messages.ColumnModelId, String.class, false,
            new DbColumnRef("id", "model", "m")));
      addGroupColumn(createPredefinedColumn("ID",
            ReportingCommon_Messages.ColumnId, String.class, false,
            new DbColumnRef("id", "process_definition", "p")));
      addGroupColumn(createPredefinedColumn("Name",
            ReportingCommon_Messages.ColumnName, String.class, false,
            new DbColumnRef("name", "process_definition", "p")));
      addGroupColumn(createPredefinedColumn("Description",
            ReportingCommon_Messages.ColumnDescription, String.class, false,
            new DbColumnRef("description", "process_definition", "p")));
      // IntervalTimestamp and Volume are added only to the cumulated layout, directly after the
      // four model and definition columns.
      addGroupColumnCumulated(new GroupColumn(this, "IntervalTimestamp",
            ReportingCommon_Messages.ColumnIntervalTimestamp, Timestamp.class, true, false));
      addGroupColumnCumulated(new GroupColumn(this, "Volume",
            ReportingCommon_Messages.ColumnVolume, Integer.class, true, false));
      addGroupColumn(createPredefinedColumn("OID",
            ReportingCommon_Messages.ColumnOid, Long.class, false,
            new DbColumnRef("oid", "process_instance", "pi")));
      addGroupColumn(createPredefinedColumn("State",
            ReportingCommon_Messages.ColumnState, Integer.class, false,
            new DbColumnRef("state", "process_instance", "pi")));
      addGroupColumn(createPredefinedColumn("StartingUser",
            ReportingCommon_Messages.ColumnStartingUser, Long.class, false,
            new DbColumnRef("startingUser", "process_instance", "pi")));
      addGroupColumn(createPredefinedColumn("StartingActivityInstance",
            ReportingCommon_Messages.ColumnStartingActivityInstance, Long.class, false,
            new DbColumnRef("startingActivityInstance", "process_instance", "pi")));
      addGroupColumnUncumulated(createPredefinedColumn("RootProcessInstance",
            ReportingCommon_Messages.ColumnRootProcessInstance, Long.class, false,
            new DbColumnRef("rootProcessInstance", "process_instance", "pi")));
      addGroupColumnUncumulated(createPredefinedColumn("StartTimestamp",
            ReportingCommon_Messages.ColumnStartTimeStamp, Timestamp.class, false,
            new DbColumnRef("startTime", "process_instance", "pi")));
      addGroupColumnUncumulated(createPredefinedColumn("EndTimestamp",
            ReportingCommon_Messages.ColumnEndTimeStamp, Timestamp.class, false,
            new DbColumnRef("terminationTime", "process_instance", "pi")));
      addGroupColumn(new GroupColumn(this, "ProcessDuration",
            ReportingCommon_Messages.ColumnProcessDuration, Long.class, true, true));
      addGroupColumn(new GroupColumn(this, "ProcessWorktime",
            ReportingCommon_Messages.ColumnProcessWorktime, Long.class, true, true));
      addGroupColumn(new GroupColumn(this, "TotalActiveTime",
            ReportingCommon_Messages.ColumnTotalActiveTime, Long.class, true, true));
      addGroupColumn(new GroupColumn(this, "SubTotalActiveTime",
            ReportingCommon_Messages.ColumnSubTotalActiveTime, Long.class, true, true));
      addGroupColumn(new GroupColumn(this, "SubProcessesWorktime",
            ReportingCommon_Messages.ColumnSubProcessesWorkTime, Long.class, true, true));
      addOptionalColumnProvider(PredefinedForeignDataFactory.STARTING_PROCESS_ID.getInstance(this,
            ReportingCommon_Messages.ColumnStartingActivityInstance,
            ReportingCommon_Messages.ColumnStartingProcessId,
            String.class,
            "id"));
      
   }

   /**
    * Slot 9 is where evaluateResultSet stores the process start Timestamp in uncumulated rows.
    */
   protected int getUncumulatedTimestampColumnIndex()
   {
      return 9;
   }

   /**
    * Position of IntervalTimestamp in cumulated rows, after ModelID, ID, Name and Description.
    */
   protected int getCumulatedTimestampColumnIndex()
   {
      return 4;
   }

   /**
    * Position of Volume in cumulated rows, directly after IntervalTimestamp.
    */
   protected int getCumulatedVolumeColumnIndex()
   {
      return 5;
   }

   public String getReportType()
   {
      return "ProcessInstance";
   }

   public boolean canBeCumulated()
   {
      return true;
   }

   /**
    * Builds a new list on each call, naming the eight column classes a user may add to this
    * report.
    */
   public List allowsUserDefinedDataColumns()
   {
      List classList = new ArrayList();
      classList.add(DataColumn.class);
      classList.add(EnumStructDataColumn.class);
      classList.add(StructDataDescriptor.class);
      classList.add(ActivityMetricsColumn.class);
      classList.add(ForeignDataDescriptor.class);
      classList.add(ModelPropertyColumn.class);
      classList.add(PredefinedForeignDataDescriptor.class);
      classList.add(DataPrefetchColumn.class);
      return classList;
   }

   protected Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }

   /**
    * Walks the result set once and returns a row array, either per process instance or per
    * interval and group. Result-set columns: 1 model id, 2 model oid, 3 process id, 4 process oid
    * used for authorization, 5 name, 6 description, 7 instance oid, 8 state, 9–11 starting user,
    * starting activity instance and root instance, 12 start millis, 13 termination millis, 14
    * scope instance oid. Any SQLException is logged and rethrown unchecked.
    */
   public Object[][] evaluateResultSet(List<IModel> allDeployedModels, ResultSet resultSet,
         Object[] parameterValues)
   {
      Localizer localizer = new Localizer(allDeployedModels);
      LogUtils.enterInternal(log, "evaluateResultSet()");
      LogUtils.enterInternal(perf, "evaluateResultSet()");
      // Starts as true and is only recomputed per row when login data is initialized, so without
      // it every row passes the process permission check.
      boolean canFetchProcess = true;
      try
      {
         Pair<Long, Long> startEnd = getStartEnd(parameterValues);
         long startTime = startEnd.getFirst().longValue();
         long endTime = startEnd.getSecond().longValue();

         List rows = new ArrayList();

         // add pi state aware behaviour
         ICumulationAspect cumulationAspect = null;
         // The aspect exists only in cumulated mode; every later use of cumulationAspect is
         // guarded by the same isCumulated() check.
         if (isCumulated())
         {
            cumulationAspect = new StateFilterCumulationAspect(this, startTime, endTime, getPiIntervalStateFilter(parameterValues), useIntervalEnds(parameterValues));
         }

         // iterate over result set
         int rowIndex = -1;
         while (resultSet.next())
         {
            long modelOid = resultSet.getLong(2);
            long processOid = resultSet.getLong(4);
            long scopeProcessInstanceOid = resultSet.getLong(14);
            
            // The predicate first reads its values from the current row, then the context gets
            // this row's scope, process and model oids before the permission is evaluated.
            if(initLoginData)
            {
               authPredicate.accept(resultSet);
               authorizationContext.setProcessData(scopeProcessInstanceOid, processOid, modelOid);
               canFetchProcess = Authorization2.hasPermission(authorizationContext);
            }
            
            // Rows without permission are skipped entirely and do not advance rowIndex.
            if(canFetchProcess)
            {
               // Sized to the full uncumulated layout, so slots whose columns are not read stay
               // null.
               Object[] row = new Object[getLeafColumnsUncumulated().size()];
   
               row[0] = resultSet.getString(1);
               String processId = resultSet.getString(3);
               String processName = resultSet.getString(5);
               String processDescription = resultSet.getString(6);
   
               // Name and description are replaced with localized text for this model and process
               // id before being stored.
               processName = localizer.localizeProcessName(modelOid, processId, processName);
               processDescription = localizer.localizeProcessDescription(modelOid, processId, processDescription);
   
               // store as string
               row[1] = processId;
               row[2] = processName;
               row[3] = processDescription;
   
               Long currentProcessInstanceOid = new Long(resultSet.getLong(7)); //used below in subprocess worktime calculations
               row[4] = currentProcessInstanceOid;
               row[5] = new Integer(resultSet.getInt(8));
               row[6] = new Long(resultSet.getLong(9));
               row[7] = new Long(resultSet.getLong(10));
               row[8] = new Long(resultSet.getLong(11));
               row[9] = new Timestamp(resultSet.getLong(12));
   
               // A termination time of 0 means the instance has not ended, so the end slot stays
               // null and duration and worktime are measured up to now. Example: start 1,000,000
               // ms and termination 1,090,000 ms give a duration of 90,000 / 1000 = 90 seconds.
               if (0 == resultSet.getLong(13))
               {
                  row[10] = null;
                  row[11] = new Long(
                        (System.currentTimeMillis() - resultSet.getLong(12)) / 1000);
                  row[12] = new Long(worktimeCalculator.calculateWorktime(new Date(resultSet
                        .getLong(12)), new Date(System.currentTimeMillis()), null));
               }
               else
               {
                  row[10] = new Timestamp(resultSet.getLong(13));
                  row[11] = new Long(
                        (resultSet.getLong(13) - resultSet.getLong(12)) / 1000);
                  row[12] = new Long(worktimeCalculator.calculateWorktime(new Date(resultSet
                        .getLong(12)), new Date(resultSet.getLong(13)), null));
               }
   
               // A row is kept only when both the duration and the worktime match their filter
               // parameters; otherwise it is neither added nor cumulated.
               if (matchValueInSecondsToPattern((Long) row[11],
                     getDurationPattern(parameterValues))
                     && matchValueInSecondsToPattern((Long) row[12],
                           getWorktimePattern(parameterValues)))
               {
                  // Counts the rows kept: the row key handed to the substitution table.
                  rowIndex += 1;

                  // Cursor into the result set for user-defined columns; it skips the four
                  // total-time columns 15 to 18 when those are requested.
                  int rsColumnIndex = 15;
                  if(isAddingTotalActiveTimeColumn())
                  {
                     rsColumnIndex = 19;
                  }
   
                  // Row slots and result-set columns advance separately. A data column uses four
                  // result-set columns (type, string, number, oid), an activity metric one or two,
                  // a foreign column one, and a model property none.
                  for (int rowColumnIndex = 16; rowColumnIndex < 16 + getUserDefinedColumnsCount(); rowColumnIndex++)
                  {
                     Column column = (Column) getLeafColumnsUncumulated().get(rowColumnIndex);
   
                     if (column instanceof IDataColumn)
                     {
                        // When read permission is denied, the cell stays null, but the cursor
                        // still moves past the data column's four result-set columns so later
                        // columns keep their positions.
                        if(hasReadDataPermission((IDataColumn) column, currentProcessInstanceOid, modelOid, resultSet))
                        {                     
                           // A SQL null type becomes -1, distinguishing a missing value from a
                           // stored type 0.
                           int type = (resultSet.getObject(rsColumnIndex)) == null ? -1
                                 : resultSet.getInt(rsColumnIndex);
                           long oid = resultSet.getLong(rsColumnIndex + 3);
         
                           // For type code 11 in uncumulated output, the cell's row and column are
                           // recorded with the oid so postProcessResults can replace the value
                           // later. Cumulated rows are merged, so their positions would not match.
                           if (type == 11 && !isCumulated())
                           {
                              substitutionTable.addColumn(rowIndex, rowColumnIndex, oid);
                           }
                           
                           // determineValue receives the type, string value and number value; only
                           // element 1 of its result is stored in the row.
                           Object[] values = DataColumn.determineValue(type, resultSet
                                    .getString(rsColumnIndex + 1), resultSet
                                    .getLong(rsColumnIndex + 2));
                              
                           row[rowColumnIndex] = values[1];
                        }
                        rsColumnIndex += 3;
                     }
                     else if (column instanceof ActivityMetricsColumn)
                     {
                        ActivityMetricsColumn activityMetricsColumn = (ActivityMetricsColumn) column;
                        // Without a start activity, the metric is measured from the process start
                        // (column 12) to this column's timestamp. With one, it is measured between
                        // two adjacent timestamp columns, in seconds. Example: 5,000 ms to 65,000
                        // ms gives 60.
                        if (activityMetricsColumn.getFromActivityID() == null)
                        {
                           row[rowColumnIndex] = new Long(
                                 (resultSet.getLong(rsColumnIndex) - resultSet.getLong(12)) / 1000);
                        }
                        else
                        {
                           row[rowColumnIndex] = new Long(
                                 (resultSet.getLong(rsColumnIndex + 1) - resultSet
                                       .getLong(rsColumnIndex)) / 1000);
   
                           // Only the first of the two columns is covered by the common increment
                           // after the branch, so the second one is skipped here.
                           rsColumnIndex += 1;
                        }
                     }
                     else if (column instanceof ForeignDataColumn)
                     {
                        ForeignDataColumn foreignDataColumn = (ForeignDataColumn) column;
                        Object value = SqlUtils.getColumnValue(foreignDataColumn,resultSet,rsColumnIndex);                     
                        row[rowColumnIndex] = value;
                     }
                     else if (column instanceof ModelPropertyColumn)
                     {
                        ModelPropertyColumn modelPropertyColumn = (ModelPropertyColumn) column;
                        // Model property values come from the deployed process definition, not
                        // from the result set; a missing attribute yields an empty string.
                        IModel model = findModelByOID(allDeployedModels, resultSet.getInt(2));
                        IProcessDefinition processDefinition = model.findProcessDefinition(resultSet.getString(3));
                        Object pdAttribute = processDefinition.getAttribute(modelPropertyColumn.getPropertyFullName());
                        if(pdAttribute != null)
                        {
                           row[rowColumnIndex] = pdAttribute.toString();
                        }
                        else
                        {
                           row[rowColumnIndex] = "";
                        }
                        
                     }                  
   
                     if (log.isDebugEnabled())
                     {
                        log.debug("Adding user defined column " + rowColumnIndex + " = "
                              + row[rowColumnIndex] + " retrieval column index "
                              + rsColumnIndex);
                     }
   
                     // Advances past the last column read for this user defined column. A model
                     // property column reads no result set column.
                     if ( !(column instanceof ModelPropertyColumn))
                     {
                        rsColumnIndex++;
                     }
                  }
   
                  // Totals are reported in seconds: column 15 holds the instance's total active
                  // time in milliseconds, divided by 1000.
                  if(isAddingTotalActiveTimeColumn())
                  {
                     row[13] = new Long(resultSet.getLong(15) / 1000);
   
                     long subPiTotalActiveTime = 0L;
                     long subPiTotalWorktime = 0L;
   
                     // sum up the sub process values of all rows belonging to the current process instance
                     while (currentProcessInstanceOid.equals(new Long(resultSet.getLong(7))))
                     {
                        long subPiActiveTime = resultSet.getLong(16);
                        subPiTotalActiveTime += subPiActiveTime;
                        
                        long subPiStarttime = resultSet.getLong(17);
                        if(!resultSet.wasNull())
                        {
                           long subPiTermination = resultSet.getLong(18);
                           if(subPiTermination == 0)
                           {
                              subPiTotalWorktime += worktimeCalculator.calculateWorktime(new Date(subPiStarttime), new Date(System.currentTimeMillis()), null);
                           }
                           else
                           {
                              subPiTotalWorktime += worktimeCalculator.calculateWorktime(new Date(subPiStarttime), new Date(subPiTermination), null);   
                           }
                        }
                        
                        // Running off the end also stops the loop; the cursor is then after the
                        // last row.
                        if(!resultSet.next())
                        {
                           break;
                        }
                     }
   
                     // The loop always stops one row past the instance, either on the next
                     // instance's first row or after the end. Stepping back lets the outer next()
                     // land correctly. The result set must be scrollable for previous() to work.
                     resultSet.previous();
   
                     row[14]= new Long(subPiTotalActiveTime / 1000);
                     row[15] = new Long(subPiTotalWorktime);
                     // Adjusts the cursor by the four total-time columns; it is not read again for
                     // this row.
                     rsColumnIndex += 4;
                  }
   
                  if (isCumulated())
                  {
                     cumulationAspect.processRow(row);
                  }
                  else
                  {
                     rows.add(row);
                  }
               }
            }
         }
   
         if (log.isDebugEnabled())
         {
            log.debug(rows.size() + " uncumulated rows collected.");
         }
   
         if (perf.isDebugEnabled())
         {
            perf.debug(rows.size() + " uncumulated rows collected.");
         }
   
         if (isCumulated())
         {
            // In cumulated mode, nothing is added to rows during the loop, so the count logged
            // above is 0 and the returned rows come entirely from the aspect.
            rows = cumulationAspect.getCumulatedRows();
         }
   
         LogUtils.exitInternal(log, "evaluateResultSet()");
         LogUtils.exitInternal(perf, "evaluateResultSet()");
   
         return convertRowsToRowSet(rows);
      }
      catch (SQLException e)
      {
         log.error(e);

         throw new RuntimeException(e);
      }
   }

   /**
    * Must run after evaluateResultSet on the same instance, since it consumes the cells that
    * method recorded. The table is cleared in finally, so entries never carry over into the next
    * evaluation even if substitution fails.
    */
   public Object[][] postProcessResults(Object[][] results, Connection connection, Object[] parameters)
   {
      // substitute placeholder values
      try
      {
         results = substitutionTable.substitute(
               results, connection, getDefaultSchemaName(), parameters);
      }
      catch (SQLException e)
      {
         log.error(e);

         throw new RuntimeException(e);
      }
      finally
      {
         substitutionTable.clear();
      }

      return results;
   }

   /**
    * Always allowed; whether the columns are actually read depends on
    * setAddingTotalActiveTimeColumn.
    */
   public boolean canAddTotalActiveTimeColumn()
   {
      return true;
   }
   
   public boolean isAddingTotalActiveTimeColumn()
   {
      return addTotalActiveTimeColumn;
   }
   
   public void setAddingTotalActiveTimeColumn(boolean addTotalActiveTimeColumn)
   {
      this.addTotalActiveTimeColumn = addTotalActiveTimeColumn;
   }

   /**
    * Matches parameter 10 against the filter literals ignoring case. A null, unknown or NONE name
    * falls through to STARTED, so NONE is never returned here.
    */
   protected ProcessInstanceIntervalStateFilter getPiIntervalStateFilter(Object[] parameters)
   {
      String filterName = (String) parameters[10];

      if (ProcessInstanceIntervalStateFilter.ACTIVE_LITERAL.equalsIgnoreCase(filterName))
      {
         return ProcessInstanceIntervalStateFilter.ACTIVE;
      }
      else if (ProcessInstanceIntervalStateFilter.COMPLETE_LITERAL.equalsIgnoreCase(filterName))
      {
         return ProcessInstanceIntervalStateFilter.COMPLETE;
      }
      else if (ProcessInstanceIntervalStateFilter.STARTED_LITERAL.equalsIgnoreCase(filterName))
      {
         return ProcessInstanceIntervalStateFilter.STARTED;
      }
      else if (ProcessInstanceIntervalStateFilter.COMPLETED_LITERAL.equalsIgnoreCase(filterName))
      {
         return ProcessInstanceIntervalStateFilter.COMPLETED;
      }

      return ProcessInstanceIntervalStateFilter.STARTED;
   }

   /**
    * For STARTED, the cumulation time is based on the base time fragment built from the
    * parameters. The other filters use the superclass fragment.
    */
   protected StringBuffer getCumulationTimeSqlFragment(Object[] parameters)
   {
      if (ProcessInstanceIntervalStateFilter.STARTED == getPiIntervalStateFilter(parameters))
      {
         return this.getBaseTimeSqlFragment(parameters);
      }

      return super.getCumulationTimeSqlFragment(parameters);
   }

   /**
    * Fixed set of filter instances pairing a display literal with an int code. The cumulation
    * aspect switches on the code, and the view matches names against the literals.
    */
   private static class ProcessInstanceIntervalStateFilter
   {
      public static final int NONE_VALUE = 0;
      public static final int ACTIVE_VALUE = 1;
      public static final int COMPLETE_VALUE = 2;
      public static final int STARTED_VALUE = 3;
      public static final int COMPLETED_VALUE = 4;

      public static String NONE_LITERAL = ReportingCommon_Messages.TextNone;
      public static String ACTIVE_LITERAL = ReportingCommon_Messages.TextActive;
      public static String COMPLETE_LITERAL = ReportingCommon_Messages.TextComplete;
      public static String STARTED_LITERAL = ReportingCommon_Messages.textStarted;
      public static String COMPLETED_LITERAL = ReportingCommon_Messages.TextCompleted;

      private int value;
      private String name;

      protected int getValue()
      {
         return value;
      }

      protected String getName()
      {
         return name;
      }

      /**
       * These instances are created after the literal fields are assigned, since static
       * initializers run in declaration order and the literals are declared above.
       */
      public static ProcessInstanceIntervalStateFilter NONE = new ProcessInstanceIntervalStateFilter(
            ProcessInstanceIntervalStateFilter.NONE_LITERAL, ProcessInstanceIntervalStateFilter.NONE_VALUE);

      public static ProcessInstanceIntervalStateFilter ACTIVE = new ProcessInstanceIntervalStateFilter(
            ProcessInstanceIntervalStateFilter.ACTIVE_LITERAL, ProcessInstanceIntervalStateFilter.ACTIVE_VALUE);

      public static ProcessInstanceIntervalStateFilter COMPLETE = new ProcessInstanceIntervalStateFilter(
            ProcessInstanceIntervalStateFilter.COMPLETE_LITERAL,
            ProcessInstanceIntervalStateFilter.COMPLETE_VALUE);

      public static ProcessInstanceIntervalStateFilter STARTED = new ProcessInstanceIntervalStateFilter(
            ProcessInstanceIntervalStateFilter.STARTED_LITERAL,
            ProcessInstanceIntervalStateFilter.STARTED_VALUE);
      
      public static ProcessInstanceIntervalStateFilter COMPLETED = new ProcessInstanceIntervalStateFilter(
            ProcessInstanceIntervalStateFilter.COMPLETED_LITERAL,
            ProcessInstanceIntervalStateFilter.COMPLETED_VALUE);

      private ProcessInstanceIntervalStateFilter(String name, int value)
      {
         this.name = name;
         this.value = value;
      }
   }

   /**
    * Splits the requested time range into consecutive intervals and keeps, per interval, a pair of
    * maps from group-by values to cumulants and distinct-count evaluators. Each uncumulated row is
    * added to every interval whose state filter it passes, so one process instance can count in
    * several intervals.
    */
   private class StateFilterCumulationAspect extends CumulationAspect
   {
      private ProcessInstanceIntervalStateFilter intervalPiStateFilter;

      private boolean useIntervalEnds;

      private List intervals = new ArrayList();

      private Map intervalGroupByEvaluatorsMap = new HashMap();

      protected StateFilterCumulationAspect(View view, long startTimestamp, long endTimestamp,
            ProcessInstanceIntervalStateFilter intervalStateFilter, boolean useIntervalEnds)
      {
         super(view);

         // Timestamps must be initialized before moveInterval is first called with the start.
         initializeTimestamps(startTimestamp, endTimestamp);

         this.intervalPiStateFilter = intervalStateFilter;
         this.useIntervalEnds = useIntervalEnds;

         moveInterval(startTimestamp);

         // create interval list
         while ((upperTimestamp <= endTimestamp) && (lowerTimestamp != endTimestamp))
         {
            intervals.add(new Interval(new Timestamp(lowerTimestamp), new Timestamp(upperTimestamp)));

            moveInterval();
         }

         // create interval wise group by maps containing cumulant and distinct counting
         // evaluators
         Iterator iter = intervals.iterator();
         while (iter.hasNext())
         {
            Interval interval = (Interval) iter.next();

            // Entries are created on first lookup, and the TreeMap with GroupByValuesComparator
            // keeps groups in group-value order.
            Map groupByCumulantsArrayMap = new LazyInitializerMap(new TreeMap(
                  new GroupByValuesComparator()),
                  new CumulationAspect.CumulantsInitializer());

            Map groupByDistinctEvalArrayMap = new LazyInitializerMap(new TreeMap(
                  new GroupByValuesComparator()),
                  new CumulationAspect.DistinctEvaluatorInitializer());

            // With grouping, groups appear as rows arrive, and the group column indexes are looked
            // up from the uncumulated layout; they come out the same for every interval. Without
            // grouping, one evaluator set under NULL_GROUP_VALUE is created up front, so each
            // interval yields a row even with no matching process instances.
            if (handleGrouping())
            {
               groupByColumnIndexes = new int[view.getGroupByGroupColumns().size()];

               for (int n = 0; n < view.getGroupByGroupColumns().size(); n++)
               {
                  groupByColumnIndexes[n] = view.getColumnIndexUncumulated((GroupColumn) view
                        .getGroupByGroupColumns().get(n));
               }
            }
            else
            {
               initializeEvaluators(new OneElementIterator(NULL_GROUP_VALUE),
                     groupByCumulantsArrayMap, groupByDistinctEvalArrayMap);
            }

            intervalGroupByEvaluatorsMap.put(interval, new Pair(groupByCumulantsArrayMap, groupByDistinctEvalArrayMap));
         }
      }

      /**
       * Concatenates the collected rows interval by interval in creation order, each stamped with
       * its interval's lower timestamp.
       */
      public List getCumulatedRows()
      {
         List resultList = new ArrayList();

         Iterator iter = intervals.iterator();
         while (iter.hasNext())
         {
            Interval interval = (Interval) iter.next();

            Pair evaluators = (Pair) intervalGroupByEvaluatorsMap.get(interval);

            Map groupByCumulantsArrayMap = (Map) evaluators.getFirst();
            Map groupByDistinctEvalArrayMap = (Map) evaluators.getSecond();

            resultList.addAll(getCollectedRows(interval.getLowerTimestamp(), groupByCumulantsArrayMap,
                  groupByDistinctEvalArrayMap));
         }

         return resultList;
      }

      /**
       * Reads state from slot 5 and start and end from slots 9 and 10, matching the uncumulated
       * layout. Termination may be null for running instances.
       */
      public void processRow(Object[] uncumulatedRow)
      {
         LogUtils.enterInternal(ProcessInstanceView.log, "processRow()");

         int processState = ((Integer) uncumulatedRow[5]).intValue();
         Timestamp startTime = (Timestamp) uncumulatedRow[9];
         Timestamp terminationTime = (Timestamp) uncumulatedRow[10];

         if (ProcessInstanceView.log.isDebugEnabled()) ProcessInstanceView.log.debug("Interval processing");

         Iterator iter = intervals.iterator();
         while (iter.hasNext())
         {
            Interval interval = (Interval) iter.next();

            boolean doProcess;

            switch (intervalPiStateFilter.getValue())
            {
               case ProcessInstanceIntervalStateFilter.ACTIVE_VALUE:
                  doProcess = isActiveInInterval(interval, processState, startTime, terminationTime);
                  break;

               case ProcessInstanceIntervalStateFilter.COMPLETE_VALUE:
                  doProcess = isCompleteInInterval(interval, processState, startTime, terminationTime);
                  break;

               case ProcessInstanceIntervalStateFilter.STARTED_VALUE:
                  doProcess = isStartedInInterval(interval, processState, startTime, terminationTime);
                  break;

               case ProcessInstanceIntervalStateFilter.COMPLETED_VALUE:
                  doProcess = isCompletedInInterval(interval, processState, startTime, terminationTime);
                  break;

               // An unknown filter code stops processing of the whole row, including all remaining
               // intervals, after logging.
               default:
                  ProcessInstanceView.log.error(MessageFormat.format("Cannot handle ProcessInstanceIntervalStateFilter with name = {0} and value = {1}.",
                        new Object[] {intervalPiStateFilter.getName(), new Integer(intervalPiStateFilter.getValue())}));
                  return;
            }

            if (doProcess)
            {
               // get the evaluators
               Pair evaluators = (Pair) intervalGroupByEvaluatorsMap.get(interval);

               Map groupByCumulantsArrayMap = (Map) evaluators.getFirst();
               Map groupByDistinctEvalArrayMap = (Map) evaluators.getSecond();

               // process row with the evaluators
               doProcessRow(uncumulatedRow, groupByCumulantsArrayMap, groupByDistinctEvalArrayMap);
            }
         }

         LogUtils.exitInternal(ProcessInstanceView.log, "processRow()");
      }

      /**
       * Does nothing; rows are fed one at a time through processRow.
       */
      public void processRows(List uncumulatedRows)
      {
      }

      // process state 2: completed
      private boolean isCompleteInInterval(Interval interval, int processState, Timestamp startTime, Timestamp terminationTime)
      {
         // Counts completed instances that ended before the interval, cumulatively. With interval
         // ends, instances ending inside the interval also count.
         if (useIntervalEnds)
         {
            if ((2 == processState) &&
                 (interval.endedBeforeInterval(terminationTime) ||
                   interval.endedInInterval(terminationTime)))
            {
               return true;
            }
         }
         else
         {
            if ((2 == processState) &&
                  interval.endedBeforeInterval(terminationTime))
            {
               return true;
            }
         }

         return false;
      }

      /**
       * Counts by start time only; the state and termination are ignored.
       */
      private boolean isStartedInInterval(Interval interval, int processState, Timestamp startTime, Timestamp terminationTime)
      {
         return interval.startedInInterval(startTime.getTime());
      }
      
      /**
       * Counts only completed instances whose termination falls within this interval.
       */
      private boolean isCompletedInInterval(Interval interval, int processState, Timestamp startTime, Timestamp terminationTime)
      {
         if ((2 == processState)
               && interval.endedInInterval(terminationTime))
         {
            return true;
         }
         
         return false;
      }

      // process state 2: completed, 1: aborted
      private boolean isActiveInInterval(Interval interval, int processState, Timestamp startTime, Timestamp terminationTime)
      {
         // Aborted instances (state 1) never count. A completed instance counts while its start is
         // not after the interval; with interval ends it must end after the interval, and without
         // them it must have started before the interval and ended in or after it. Any other state
         // counts from the first interval it started in or before (with ends), or strictly after
         // its start interval (without ends).
         if (useIntervalEnds)
         {
            if (2 == processState)
            {
               if ( !interval.startedAfterInterval(startTime.getTime()) &&
                     interval.endedAfterInterval(terminationTime))
               {
                  return true;
               }
            }
            else if (1 != processState)
            {
               return !interval.startedAfterInterval(startTime.getTime());
            }
         }
         else
         {
            if (2 == processState)
            {
               if ( interval.startedBeforeInterval(startTime.getTime()) &&
                    ( interval.endedInInterval(terminationTime) ||
                      interval.endedAfterInterval(terminationTime)))
               {
                  return true;
               }
            }
            else if (1 != processState)
            {
               return interval.startedBeforeInterval(startTime.getTime());
            }
         }

         return false;
      }
   }
   
   /**
    * A column with no data info for this model is not restricted. Otherwise the check uses the
    * instance, model and data oid from the matching info.
    */
   private boolean hasReadDataPermission(IDataColumn column, long processInstanceOid, long modelOid, ResultSet rs)
   {
      if (checkReadDataContext == null)
      {
         checkReadDataContext = AuthorizationContext.create(
               ProcessInstanceView.class, "checkReadDataPermission", new Class[0]);
      }

      List<DataInfo> dataValueInfos = dataValueInfoMap.get(column);
      DataInfo info = findDataForColumnAndModel(column, modelOid, dataValueInfos);
      if (info != null)
      {
         long dataOId = info.getDataOid();
         checkReadDataContext.setData(processInstanceOid, modelOid, dataOId);
         return Authorization2.hasPermission(checkReadDataContext);
      }
      else
      {
         // no info, no restriction
         return true;
      }
   }
   
   /**
    * The empty body carries only the permission definition. hasReadDataPermission builds its
    * context from this class, the name "checkReadDataPermission" and an empty parameter list, so
    * renaming the method or changing its signature breaks that lookup.
    */
   @ExecutionPermission(
         id = ExecutionPermission.Id.readDataValues,
         scope = ExecutionPermission.Scope.data,
         defer = true,
         defaults = ExecutionPermission.Default.ALL)
   public void checkReadDataPermission() {}   

   
   
}
