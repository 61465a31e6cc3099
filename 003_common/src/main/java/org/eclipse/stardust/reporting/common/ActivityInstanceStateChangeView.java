/*
 * Builds and evaluates an activity-instance report whose rows combine activity, process
 * definition, activity instance, process instance and activity-instance history data.
 * getQueryString produces one SQL row per history entry of each activity instance started inside
 * the requested interval, ordered by activity instance oid. evaluateResultSet walks those rows,
 * checks permission per row when required, and uses an AiHistoryContext to sum the history entries
 * of one instance until the oid changes. finalizeAiHistory then writes the totals into the
 * instance's output row and passes it either to a cumulation aspect or to the plain row list.
 * Parameter positions, result-set column positions and output row indices are all fixed by
 * declaration order, so they must be changed together.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.query.ActivityInstanceQuery;
import org.eclipse.stardust.engine.api.runtime.QueryService;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class ActivityInstanceStateChangeView extends View
{
   /**
    * JDBC column indices are 1-based, so each constant equals the position of its column in the
    * select list of getQueryString; positions 4 and 21 have no constant and are read by literal
    * index in evaluateResultSet.
    */
   protected static final int RS_COL_MODEL_ID = 1;
   private static final int RS_COL_A_MODEL = 2;
   private static final int RS_COL_A_ID = 3;
   private static final int RS_COL_A_NAME = 5;
   private static final int RS_COL_A_DESCRIPTION = 6;
   private static final int RS_COL_P_ID = 7;

   private static final int RS_COL_P_NAME = 8;
   private static final int RS_COL_P_DESCRIPTION = 9;
   private static final int RS_COL_AI_OID = 10;
   private static final int RS_COL_AI_STATE = 11;
   private static final int RS_COL_AI_CURRENT_PERFORMER = 12;
   private static final int RS_COL_AI_CURRENT_USER_PERFORMER = 13;
   private static final int RS_COL_AI_PERFORMED_BY = 14;
   private static final int RS_COL_PI_OID = 15;
   private static final int RS_COL_AI_START_TIME = 16;
   private static final int RS_COL_AI_LAST_MODIFICATION_TIME = 17;
   private static final int RS_COL_AIH_STATE = 18;
   private static final int RS_COL_AIH_FROM = 19;
   private static final int RS_COL_AIH_UNTIL = 20;
   private static final int RS_COL_AI_CURRENT_DEPARTMENT = 22;

   /**
    * Used only to trace entry to and exit from evaluateResultSet.
    */
   private static Logger log = LogUtils.getLogger(ActivityInstanceStateChangeView.class);

   /**
    * Parameters are registered in a fixed order: the resulting positions 6 and 7 (start and end
    * date) and 8 and 9 (ModelID, ModelOID) are read by index in getStartEnd, getModelIdParameter
    * and getModelOidParameter, so inserting a parameter earlier shifts all of them.
    */
   public ActivityInstanceStateChangeView()
   {
      super("ActivityInstanceStateChange"); //$NON-NLS-1$

      // These columns are built only for their qualified names, which bind each filter parameter
      // to the pd, pi, ad and ai aliases used in the joins of getQueryString.
      IDbColumn pId = new DbColumn("id", "pd"); //$NON-NLS-1$ //$NON-NLS-2$
      IDbColumn piOid = new DbColumn("oid", "pi"); //$NON-NLS-1$ //$NON-NLS-2$
      IDbColumn piState = new DbColumn("state", "pi"); //$NON-NLS-1$ //$NON-NLS-2$
      IDbColumn aId = new DbColumn("id", "ad"); //$NON-NLS-1$ //$NON-NLS-2$
      IDbColumn aiOid = new DbColumn("oid", "ai"); //$NON-NLS-1$ //$NON-NLS-2$
      IDbColumn aiState = new DbColumn("state", "ai"); //$NON-NLS-1$ //$NON-NLS-2$

      addParameter(ReportingCommon_Messages.ColumnProcessDefinitionId, //$NON-NLS-1$
            String.class, false, Parameter.STRING_DEFAULT_VALUE, pId.getQualifiedName());
      addParameter(ReportingCommon_Messages.ColumnProcessInstanceOid, //$NON-NLS-1$
            Long.class, false, Parameter.STRING_DEFAULT_VALUE, piOid.getQualifiedName());
      addParameter(ReportingCommon_Messages.ColumnProcessInstanceState, //$NON-NLS-1$
            Integer.class, false, "2", //$NON-NLS-1$
            piState.getQualifiedName());
      addParameter(ReportingCommon_Messages.ColumnActivityId, String.class, false, //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, aId.getQualifiedName());
      addParameter(ReportingCommon_Messages.ColumnActivityInstanceOid, Long.class,
            false, Parameter.STRING_DEFAULT_VALUE, aiOid.getQualifiedName());
      addParameter(ReportingCommon_Messages.ColumnActivityInstanceState, Integer.class,
            false, "2", //$NON-NLS-1$
            aiState.getQualifiedName());
      // The default start and end are taken once, when the view is constructed, and stored as
      // strings; they do not move forward for later runs of the same instance.
      ReportingTimestampRange timestampRange = new ReportingTimestampRange();
      // The date parameters have no column, so they are not turned into column filters; they are
      // applied instead through getStartEnd as bounds on ai.startTime.
      addParameter(ReportingCommon_Messages.ColumnStartDate, Timestamp.class, false,
            timestampRange.getSqlStartTimestamp().toString(), null);
      addParameter(ReportingCommon_Messages.ColumnEndDate, Timestamp.class, false,
            timestampRange.getSqlEndTimestamp().toString(), null);
      // ModelID and ModelOID also have no column; they are read back by getModelIdParameter and
      // getModelOidParameter.
      addParameter("ModelID", String.class, false, Parameter.STRING_DEFAULT_VALUE, null); //$NON-NLS-1$
      addParameter("ModelOID", String.class, false, Parameter.STRING_DEFAULT_VALUE, null); //$NON-NLS-1$
   }

   /**
    * Field order fixes the output row layout: the seven columns before IntervalTimestamp take
    * indices 0 to 6, the uncumulated OID to EndTimestamp take 7 to 14, and the duration and count
    * columns take 15 to 24, which is the layout evaluateResultSet and finalizeAiHistory fill by
    * literal index.
    */
   protected void createDefaultFields()
   {
      addGroupColumn(createPredefinedColumn("Model", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnModel, String.class, false,
            new DbColumnRef("id", "model", "m"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      
      addGroupColumn(createPredefinedColumn("ID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnId, String.class, false, new DbColumnRef("id",
                  "activity", "a"))); //$NON-NLS-1$
      addGroupColumn(createPredefinedColumn("Name", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnName, String.class, false, new DbColumnRef(
                  "name", "activity", "a"))); //$NON-NLS-1$
      addGroupColumn(createPredefinedColumn("Description", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnDescription, String.class, false,
            new DbColumnRef("description", "activity", "a"))); //$NON-NLS-1$

      addGroupColumn(createPredefinedColumn("ProcessID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnProcessId, String.class, false,
            new DbColumnRef("id", "process_definition", "p"))); //$NON-NLS-1$
      addGroupColumn(createPredefinedColumn("ProcessName", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnProcessName, String.class, false,
            new DbColumnRef("name", "process_definition", "p"))); //$NON-NLS-1$
      addGroupColumn(createPredefinedColumn("ProcessDescription", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnProcessDescription, String.class, false,
            new DbColumnRef("description", "process_definition", "p"))); //$NON-NLS-1$

      // IntervalTimestamp and Volume are added through the cumulated variant, and OID to
      // EndTimestamp through the uncumulated variant, so both sets sit right after
      // ProcessDescription.
      addGroupColumnCumulated(new GroupColumn(this, "IntervalTimestamp", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnIntervalTimeStamp, Timestamp.class, true,
            false));
      addGroupColumnCumulated(new GroupColumn(this, "Volume", ReportingCommon_Messages.ColumnVolume, //$NON-NLS-1$
            Integer.class, true, false));

      addGroupColumnUncumulated(createPredefinedColumn("OID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnOid, Long.class, false, new DbColumnRef("oid",
                  "activity_instance", "ai")));

      addGroupColumnUncumulated(createPredefinedColumn("State", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnState, String.class, false, new DbColumnRef(
                  "state", "activity_instance", "ai"))); //$NON-NLS-1$

      addGroupColumnUncumulated(createPredefinedColumn("ProcessInstanceOID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnProcessInstanceOid, Long.class, false, new DbColumnRef(
                  "processInstance", "activity_instance", "ai"))); //$NON-NLS-1$

      addGroupColumnUncumulated(createPredefinedColumn("CurrentPerformerOID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnCurrentPerformerOid, Long.class, false,
            new DbColumnRef("currentPerformer", "activity_instance", "ai"))); //$NON-NLS-1$

      addGroupColumnUncumulated(createPredefinedColumn("CurrentUserPerformerOID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnUserPerformerOid, Long.class, false, new DbColumnRef(
                  "currentUserPerformer", "activity_instance", "ai"))); //$NON-NLS-1$

      addGroupColumnUncumulated(createPredefinedColumn("PerformedByOID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnPerformedByOid, Long.class, false,
            new DbColumnRef("performedBy", "activity_instance", "ai"))); //$NON-NLS-1$

      addGroupColumnUncumulated(createPredefinedColumn("StartTimestamp", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnStartTimeStamp, Timestamp.class, false,
            new DbColumnRef("startTime", "activity_instance", "ai"))); //$NON-NLS-1$

      addGroupColumnUncumulated(createPredefinedColumn("EndTimestamp", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnEndTimeStamp, Timestamp.class, false,
            new DbColumnRef("lastModificationTime", "activity_instance", "ai"))); //$NON-NLS-1$

      // The duration and counter columns are computed in Java from the history rows rather than
      // mapped to a database column, so they carry no DbColumnRef.
      addGroupColumn(new GroupColumn(this, "TotalActivityDuration", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnTotalActivityDuration, Long.class, true, true));

      addGroupColumn(new GroupColumn(this, "ActiveTime", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnActiveTime, Long.class, true, true));

      addGroupColumn(new GroupColumn(this, "SuspendedTime", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnSuspendedTime, Long.class, true, true));

      addGroupColumn(new GroupColumn(this, "InterruptedTime", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnInterruptedTime, Long.class, true, true));
      
      addGroupColumn(new GroupColumn(this, "TotalStateChangesCount", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnTotalStateChangesCount, Integer.class, true, true));
      
      addGroupColumn(new GroupColumn(this, "ActivationCount", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnActivationCount, Integer.class, true, true));
      
      addGroupColumn(new GroupColumn(this, "SuspendCount", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnSuspendCount, Integer.class, true, true));
      
      addGroupColumn(new GroupColumn(this, "InterruptionCount", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnInterruptionCount, Integer.class, true, true));
      
      addGroupColumn(new GroupColumn(this, "CompletionCount", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnCompletionCount, Integer.class, true, true));

      addGroupColumn(new GroupColumn(this, "AbortionCount", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnAbortionCount, Integer.class, true, true));
   }

   /**
    * Reads the date parameters by their registration positions 6 and 7 and converts them through
    * ViewUtils into the numeric bounds used both in the WHERE clause and by the cumulation aspect.
    */
   protected Pair<Long, Long> getStartEnd(Object[] parameters)
   {
      String startDateParam = (String) parameters[6];
      String endDateParam = (String) parameters[7];

      return ViewUtils.getStartAndEnd(startDateParam, endDateParam);
   }

   protected String getModelIdParameter(Object[] parameters)
   {
      return (String) parameters[8];
   }

   protected String getModelOidParameter(Object[] parameters)
   {
      return (String) parameters[9];
   }
   
   /**
    * 13 is the output index of StartTimestamp in the uncumulated layout (seven leading columns
    * plus OID through PerformedByOID).
    */
   protected int getUncumulatedTimestampColumnIndex()
   {
      return 13;
   }
   
   /**
    * 7 is the index of IntervalTimestamp, which directly follows the seven always-present columns,
    * and Volume follows it at 8.
    */
   protected int getCumulatedTimestampColumnIndex()
   {
      return 7;
   }

   protected int getCumulatedVolumeColumnIndex()
   {
      return 8;
   }

   
   public String getReportType()
   {
      return "ActivityInstance"; //$NON-NLS-1$
   }
   
   /**
    * Always true, so the cumulation branches in evaluateResultSet and finalizeAiHistory can be
    * reached whenever isCumulated reports it.
    */
   public boolean canBeCumulated()
   {
      return true;
   }
   
   /**
    * @param deployedModels all models deployed in the engine,
    * do not change the elements in this collection!
    */
   public String getQueryString(List<IModel> deployedModels, Object[] parameters)
   {
      // Passed to every DbUtils.getColumnList call so that the select list and join conditions are
      // rendered against the current database descriptor.
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
      
      // The order of this list defines the result set positions: 1 m.id, 2 ad.model, 3 ad.id, 4
      // ad.oid, 5-6 activity name and description, 7-9 process definition, 10-14 ai, 15 pi.oid,
      // 16-17 ai times, 18-20 aih, 21 pi.scopeProcessInstance, 22 ai.currentDepartment. Moving or
      // inserting an entry requires updating the RS_COL constants and the literal reads in
      // evaluateResultSet.
      String modelSel = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {
            new DbColumn("id", "m"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("model", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("id", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("oid", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("name", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("description", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("id", "pd"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("name", "pd"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("description", "pd"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("oid", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("state", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("currentPerformer", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("currentUserPerformer", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("performedBy", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("oid", "pi"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("startTime", "ai"), //$NON-NLS-1$ //$NON-NLS-2$                  
                  new DbColumn("lastModificationTime", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("state", "aih"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("fromTimestamp", "aih"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("untilTimestamp", "aih"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("scopeProcessInstance", "pi"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("currentDepartment", "ai")}); //$NON-NLS-1$ //$NON-NLS-2$
      
      // 500 is only an initial capacity; the buffer grows as the joins and filters are appended.
      StringBuffer buffer = new StringBuffer(500);

      // peek into activity table to get model oid of model
      buffer.append("select ").append(modelSel); //$NON-NLS-1$ 
      // The activity table, aliased ad, drives the query; every later join is anchored on ad or on
      // a table already joined to it.
      buffer.append(" from ") //$NON-NLS-1$
      .append(getCurrentPartitionSqlFragment(this
            .getQualifiedTableName("activity"), "ad")); //$NON-NLS-1$ //$NON-NLS-2$

      // join with process definition to get process definition id (join on oid and model)
      String pdJoinOnFtd = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("processDefinition", "ad"), new DbColumn("oid", "pd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      String pdJoinOnModel = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("model", "ad"), new DbColumn("model", "pd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // The process definition is matched on both the definition oid and the model column, so a
      // definition row from another model is not picked up.
      buffer.append(" inner join ").append(getQualifiedTableName("process_definition")).append(' ').append("pd"); //$NON-NLS-1$
      buffer.append(DbUtils.getAndOnFragment(pdJoinOnFtd, pdJoinOnModel));

      // get performer oid/starttime from ai
      // join with activity instance table (on rtOid and model oids)
      String aiJoinOnFtd = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("oid", "ad"), new DbColumn("activity", "ai")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      String aiJoinOnModel = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("model", "ad"), new DbColumn("model", "ai")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // Activity instances are matched to their activity by runtime oid and model, giving one row
      // per instance before the history join multiplies them.
      buffer.append(" inner join ").append(getQualifiedTableName("activity_instance")).append(' ').append("ai"); //$NON-NLS-1$
      buffer.append(DbUtils.getAndOnFragment(aiJoinOnFtd, aiJoinOnModel));

      // join with activity instance history table (on ai oid)
      String aihJoinOnAi = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("oid", "ai"), new DbColumn("activityInstance", "aih")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // Being an inner join, an activity instance with no history entries yields no result rows
      // and so never appears in the report.
      buffer.append(" inner join ").append(getQualifiedTableName("act_inst_history")).append(' ').append("aih"); //$NON-NLS-1$
      buffer.append(DbUtils.getOnFragment(aihJoinOnAi));

      // join with process instance (which exists/was created for activity)
      // join with process definition (which exists/was used for process instance)
      String pjoinPdOid = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("oid", "pd"), new DbColumn("processDefinition", "pi")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      String pjoinPdModel = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("model", "pd"), new DbColumn("model", "pi")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      String pjoinAIOid = DbUtils.getColumnList(dbDescriptor,
            new IDbColumn[] {new DbColumn("processInstance", "ai"), new DbColumn("oid", "pi")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // The process instance has to match the definition on oid and model and also be the
      // instance's own process instance, which keeps the row count at one per history entry.
      buffer.append(" inner join ").append(getQualifiedTableName("process_instance")).append(' ').append("pi"); //$NON-NLS-1$
      buffer.append(DbUtils.getAndOnFragment(pjoinPdOid, pjoinPdModel, pjoinAIOid));

      // The time window applies only to ai.startTime, inclusive at both ends, so an instance
      // started before the window is excluded even if its history lies inside it.
      buffer.append(" where "); //$NON-NLS-1
      String startTimeField = aiField("startTime"); //$NON-NLS-1$
      Pair<Long, Long> startEnd = getStartEnd(parameters);
      
      // interval start time
      buffer.append(" ").append(startTimeField).append(" >= ").append( //$NON-NLS-1$ //$NON-NLS-2$
            startEnd.getFirst());
      
      // interval end time
      buffer.append(" and ").append(startTimeField).append(" <= ").append( //$NON-NLS-1$ //$NON-NLS-2$
            startEnd.getSecond());
      
      // The filter fragment is appended with no connector of its own, so it has to carry its own
      // leading conjunction; the model fragment, by contrast, is handed " AND ".
      String paramFilters = getParameterFilters(parameters);
      if ( !StringUtils.isEmpty(paramFilters)) {
         buffer.append(paramFilters);
      }

      String modelSelectionFragment = getModelSelectionFragment(" AND ", parameters); //$NON-NLS-1$
      buffer.append(modelSelectionFragment);
      
      // Ordering by ai.oid is what lets evaluateResultSet treat consecutive rows as one instance;
      // without it the rows of one instance could be split into several output rows.
      buffer.append(" ORDER BY ai.oid, " + aihField("fromTimestamp")); //$NON-NLS-1$ //$NON-NLS-2$

      return buffer.toString();
   }

   /**
    * @param deployedModels all models deployed in the engine,
    * do not change the elements in this collection!
    */
   public Object[][] evaluateResultSet(List<IModel> deployedModels, ResultSet resultSet, Object[] parameterValues)
   {
      // Tracing exit is logged only on the normal return path, not when an SQLException is
      // rethrown.
      LogUtils.enterInternal(log, "evaluateResultSet()"); //$NON-NLS-1$
      
      // Built per call from the deployed models and used to replace stored names and descriptions
      // of activities and processes with localized ones.
      Localizer localizer = new Localizer(deployedModels);

      // The result of initLoginData decides whether each row is checked; when false, isAuthorized
      // stays true and every row is used.
      boolean needsAuthorizationCheck = initLoginData();
      boolean isAuthorized = true;
      
      try
      {
         // The same bounds as in the query; when cumulated, they are handed to the
         // CumulationAspect to lay out the intervals.
         Pair<Long, Long> startEnd = getStartEnd(parameterValues);
         long startTime = startEnd.getFirst().longValue();
         long endTime = startEnd.getSecond().longValue();

         List rows = new ArrayList();
         // Stays null when the view is not cumulated; every later use is guarded by isCumulated.
         ICumulationAspect cumulationAspect = null;
         if (this.isCumulated())
         {
            cumulationAspect = new CumulationAspect(this, startTime, endTime);
         }

         // Holds the running totals of the activity instance whose history rows are currently
         // being read.
         AiHistoryContext context = new AiHistoryContext();
         // Keeps the most recent row array so it can be finalized once the oid changes or the
         // result set ends.
         Object[] row = null;
         
         while (resultSet.next())
         {
            // The model oid comes from ad.model, and the literal 4 reads ad.oid, the activity's
            // runtime oid, which has no constant of its own.
            long modelOID = resultSet.getLong(RS_COL_A_MODEL);
            // runtime oid of the activity
            long rtOID = resultSet.getLong(4);
            long currentPerformer = resultSet.getLong(RS_COL_AI_CURRENT_PERFORMER);
            long currentUserPerformer = resultSet.getLong(RS_COL_AI_CURRENT_USER_PERFORMER);
            long dept = resultSet.getLong(RS_COL_AI_CURRENT_DEPARTMENT);
            // RS_COL_PI_OID + 6 gives 21, the position of pi.scopeProcessInstance in the select
            // list.
            long scopeProcessInstanceOid = resultSet.getLong(RS_COL_PI_OID + 6);
            
            if (needsAuthorizationCheck) 
            {
               // Permission is checked as if the caller had asked
               // QueryService.getAllActivityInstances for this instance, using its scope process
               // instance, activity, model, performers and department.
               AuthorizationContext authorizationContext = AuthorizationContext.create(
                     QueryService.class, "getAllActivityInstances",  //$NON-NLS-1$
                     new Class[]{ActivityInstanceQuery.class});
               authorizationContext.setActivityDataWithScopePi(scopeProcessInstanceOid, rtOID, modelOID, 
                     currentPerformer, currentUserPerformer, dept);
               isAuthorized = Authorization2
                     .hasPermission(authorizationContext);
            }
            
            // Rows the caller may not see are dropped entirely: they neither finalize the previous
            // instance nor add to any counter.
            if (isAuthorized)
            {
               // A different ai.oid means every history row of the previous instance has been
               // read, because of the ORDER BY in getQueryString; its totals are written out
               // before the context is cleared.
               if (context.isInitialized()
                     && (context.currentAiOid != resultSet.getLong(RS_COL_AI_OID)))
               {
                  // finalize old activity instance
                  finalizeAiHistory(context, row, rows, cumulationAspect);
   
                  // reset context
                  context.reset();
               }

               // A fresh array is built for each result row; the instance-level cells get the same
               // values on each row of one instance, and the array from its last row is the one
               // finalized.
               row = new Object[getLeafFields().size()];
   
               // initialize context with new activity instance
               if ( !context.isInitialized())
               {
                  context.initialize(resultSet.getLong(RS_COL_AI_OID),
                        resultSet.getInt(RS_COL_AI_STATE));
               }
               
               // Indices 0 to 15 follow the field order set up in createDefaultFields for the
               // uncumulated layout.
               row[0] = resultSet.getString(RS_COL_MODEL_ID);
               
               String id = resultSet.getString(RS_COL_A_ID);
               row[1] = id;
               String name = resultSet.getString(RS_COL_A_NAME);
               String description = resultSet.getString(RS_COL_A_DESCRIPTION);
               String pId = resultSet.getString(RS_COL_P_ID);
               // Localization is keyed by model oid, process id and activity id, and receives the
               // stored name or description from the row.
               name = localizer.localizeActivityName(modelOID, pId, id, name);
               description = localizer.localizeActivityDescription(modelOID, pId, id, description);
               
               row[2] = name;
               row[3] = description;
               row[4] = pId;
               
               String pName = resultSet.getString(RS_COL_P_NAME);
               String pDescription = resultSet.getString(RS_COL_P_DESCRIPTION);
               pName = localizer.localizeProcessName(modelOID, pId, pName);
               pDescription = localizer.localizeProcessDescription(modelOID, pId, pDescription);
               
               row[5] = pName;
               row[6] = pDescription;
               // The oid and state cells come from the context, which holds the same instance as
               // the current row.
               row[7] = new Long(context.currentAiOid);
               row[8] = localizer.localizeStateString(context.currentAiState);
               row[9] = new Long(resultSet.getLong(RS_COL_PI_OID));
               row[10] = new Long(resultSet.getLong(RS_COL_AI_CURRENT_PERFORMER));
               row[11] = new Long(resultSet.getLong(RS_COL_AI_CURRENT_USER_PERFORMER));
               row[12] = new Long(resultSet.getLong(RS_COL_AI_PERFORMED_BY));
               // ai.startTime is read as epoch milliseconds and wrapped directly in a Timestamp.
               row[13] = new Timestamp(resultSet.getLong(RS_COL_AI_START_TIME));
   
               // if ai is still active, there is no end timestamp yet
               if (0 == resultSet.getLong(RS_COL_AI_LAST_MODIFICATION_TIME))
               {
                  row[14] = null;
                  // ai still active
                  row[15] = new Long(
                        (System.currentTimeMillis() - resultSet
                              .getLong(RS_COL_AI_START_TIME))
                              / 1000);
               }
               else
               {
                  // ai is finalized
                  row[14] = new Timestamp(resultSet
                        .getLong(RS_COL_AI_LAST_MODIFICATION_TIME));
                  // Duration is in whole seconds, truncated; for example, start 1,000 and last
                  // modification 62,999 give (61,999 / 1000) = 61.
                  row[15] = new Long(
                        (resultSet.getLong(RS_COL_AI_LAST_MODIFICATION_TIME) - resultSet
                              .getLong(RS_COL_AI_START_TIME))
                              / 1000);
               }
   
               // Each result row adds exactly one history entry to the totals of the current
               // instance.
               int state = resultSet.getInt(RS_COL_AIH_STATE);
               long from = resultSet.getLong(RS_COL_AIH_FROM);
               long until = resultSet.getLong(RS_COL_AIH_UNTIL);
   
               // history entries with states 0, 2 and 6 are not counted as state changes here;
               // a final completion or abortion is counted in finalizeAiHistory
               if ((state != 0)
                     && (state != 2)
                     && (state != 6))
               {
                  context.totalStateChangeCount++;
               }
   
               // Each interval is truncated to seconds on its own, so two 1,500 ms entries in
               // state 1 add 2 seconds, not 3; state 3 is counted as a state change above but adds
               // no time and no per-state count here.
               switch (state)
               {
                  case 1:
                     context.totalActiveTime += (until - from) / 1000;
                     context.activationCount++;
                     break;
                  case 2:
                     context.completionCount++;
                     break;
                  case 4:
                     context.totalInterruptedTime += (until - from) / 1000;
                     context.interruptionCount++;
                     break;
                  case 5:
                     context.totalSuspendedTime += (until - from) / 1000;
                     context.suspendCount++;
                     break;
                  case 6:
                     context.abortionCount++;
                     break;
                  default:
                     break;
               }
            }
         }

         // row is null when no authorized row was read, and then no output row is produced at all.
         if ((null != row) && context.isInitialized())
         {
            // finalize last activity instance
            finalizeAiHistory(context, row, rows, cumulationAspect);
         }

         // In cumulated mode finalizeAiHistory never adds to rows, so the list is replaced by the
         // aspect's cumulated rows.
         if (isCumulated())
         {
            rows = cumulationAspect.getCumulatedRows();
         }

         LogUtils.exitInternal(log, "evaluateResultSet()"); //$NON-NLS-1$

         return convertRowsToRowSet(rows);
      }
      catch (SQLException e)
      {
         // Any SQLException from reading the result set is rethrown unchecked, so callers see no
         // partial row set.
         throw new RuntimeException(e);
      }
   }

   /**
    * Worked example: ai.state 2 with history entries in states 1 (10 s), 5 (5 s), 1 (3 s) and 2
    * gives three state changes from the loop plus one here, so 4, with 2 activations, 13 s active
    * time, 1 suspension and a completion count of 1.
    */
   private void finalizeAiHistory(AiHistoryContext context, Object[] row, List rows,
         ICumulationAspect cumulationAspect)
   {
      // Only the current state of the instance, states 2 and 6, adds a final state change here; in
      // any other state the counts from the history rows stand as they are.
      switch (context.currentAiState)
      {
         case 2:
            context.totalStateChangeCount++;
            // the history may hold the completion already; it counts once
            context.completionCount = 1;
            break;
         case 6:
            context.totalStateChangeCount++;
            // Set rather than incremented, so an abortion already counted in the history still
            // ends up as one.
            context.abortionCount = 1;
            break;
      }
      
      // Indices 16 to 24 continue the layout after the duration at 15, in the order of the columns
      // from ActiveTime to AbortionCount.
      row[16] = new Long(context.totalActiveTime);
      row[17] = new Long(context.totalSuspendedTime);
      row[18] = new Long(context.totalInterruptedTime);
      
      row[19] = new Integer(context.totalStateChangeCount);
      row[20] = new Integer(context.activationCount);
      row[21] = new Integer(context.suspendCount);
      row[22] = new Integer(context.interruptionCount);
      row[23] = new Integer(context.completionCount);
      row[24] = new Integer(context.abortionCount);
      
      // In cumulated mode the finished instance row goes to the aspect, which later supplies the
      // rows returned; otherwise it is appended as one output row.
      if (isCumulated())
      {
         cumulationAspect.processRow(row);
      }
      else
      {
         rows.add(row);
      }
   }

   /**
    * A mutable accumulator reused for every instance in turn; its fields are read and written
    * directly by evaluateResultSet and finalizeAiHistory, and reset clears it between instances.
    */
   private static class AiHistoryContext
   {
      /**
       * 0 marks the context as empty; isInitialized relies on this.
       */
      public long currentAiOid;

      /**
       * Taken from ai.state when the context is initialized, and drives the final completion or
       * abortion handling in finalizeAiHistory.
       */
      public int currentAiState;

      public int totalStateChangeCount;
      public int activationCount;
      public int suspendCount;
      public int interruptionCount;
      public int completionCount;
      public int abortionCount;

      /**
       * Time totals are in whole seconds, each history interval truncated before it is added.
       */
      public long totalActiveTime;
      public long totalSuspendedTime;
      public long totalInterruptedTime;

      public AiHistoryContext()
      {
         reset();
      }

      /**
       * Only sets the oid and state; the counters must already be zero, which the constructor and
       * reset ensure.
       */
      public void initialize(long aiOid, int aiState)
      {
         this.currentAiOid = aiOid;
         this.currentAiState = aiState;
      }

      /**
       * An activity instance whose oid is 0 would look uninitialized, because oid 0 is the empty
       * marker.
       */
      public boolean isInitialized()
      {
         if (0 != currentAiOid)
         {
            return true;
         }

         return false;
      }

      /**
       * Clears the oid as well, so the next row starts a new instance through initialize.
       */
      public void reset()
      {
         this.currentAiOid = 0;
         this.currentAiState = 0;

         this.totalStateChangeCount = 0;
         this.activationCount = 0;
         this.suspendCount = 0;
         this.interruptionCount = 0;
         this.completionCount = 0;
         this.abortionCount = 0;

         this.totalActiveTime = 0;
         this.totalSuspendedTime = 0;
         this.totalInterruptedTime = 0;
      }
   }
}
