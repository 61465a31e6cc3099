/*
 * Builds and evaluates a report of data values. getQueryString assembles one SQL statement that
 * joins data definitions, their values, the owning process instances and definitions, and optional
 * structured data paths, filtered by process start time, model and parameters. evaluateResultSet
 * turns each row into six columns (model, ID, name, description, type, value), checks read
 * permission per row when login data is present, and records some values for later lookup.
 * postProcessResults replaces those recorded values through the substitution table and then
 * empties it. The three calls must run in that order on one instance, because authorization state,
 * the data mapper and the substitution table are kept in fields between them.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.engine.api.query.FilterAndTerm;
import org.eclipse.stardust.engine.api.query.ProcessInstanceQuery;
import org.eclipse.stardust.engine.core.persistence.FieldRef;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.engine.core.runtime.utils.ExecutionPermission;
import org.eclipse.stardust.reporting.common.cluster.Data2ClusterMapper;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.StringDataSubstitutionTable;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class DataValueView extends View
{
   /**
    * One-based JDBC column positions that must match, one for one, the order of the nineteen
    * columns in the select list built in getQueryString; inserting a column there shifts every
    * later index here.
    */
   private static final int MODEL_ID = 1;

   private static final int DATA_ID_RS_IDX = 2;

   private static final int DATA_NAME_RS_IDX = 3;

   private static final int DATA_DESCR_RS_IDX = 4;

   private static final int DV_TYPE_KEY_RS_IDX = 5;

   private static final int DV_STRING_VAL_RS_IDX = 6;

   private static final int DV_NUM_VAL_RS_IDX = 7;

   private static final int DV_OID_RS_IDX = 8;

   /**
    * The STRUCT_ positions read the sdv and sd columns, which replace the dv ones whenever the row
    * joined a structured data entry.
    */
   private static final int STRUCT_DV_TYPE_KEY_RS_IDX = 9;

   private static final int STRUCT_DV_STRING_VAL_RS_IDX = 10;

   private static final int STRUCT_DV_NUM_VAL_RS_IDX = 11;

   private static final int STRUCT_DV_OID_RS_IDX = 12;

   private static final int STRUCT_DATA_OID_RS_IDX = 13;

   private static final int STRUCT_DATA_XPATH_RS_IDX = 14;

   private static final int PROCESS_DEFINITION_RS_IDX = 15;

   /**
    * dv.model is read for every row, because both the authorization check and localization need
    * it.
    */
   private static final int DATA_MODEL_RS_IDX = 16;

   private static final int SCOPE_PROCESS_RS_IDX = 17;

   /**
    * dd.oid and dv.processInstance are read only to fill the authorization context for the row.
    */
   private static final int DATA_OID_RS_IDX = 18;

   private static final int DATA_PI_RS_IDX = 19;

   private static Logger log = LogUtils.getLogger(DataValueView.class);

   /**
    * Filled by evaluateResultSet and consumed and cleared by postProcessResults; its row indices
    * are positions in the list of rows that evaluateResultSet returns.
    */
   private StringDataSubstitutionTable substitutionTable = new StringDataSubstitutionTable();

   public DataValueView()
   {
      super("LogEntry");

      // The aliases dd and pd are the same table aliases the query joins, so these two filter
      // parameters compare against dd.id and pd.id.
      IDbColumn dId = new DbColumn("id", "dd");
      IDbColumn pId = new DbColumn("id", "pd");

      // The order of the addParameter calls fixes the parameter array: 0 data ID, 1 process ID, 2
      // start, 3 end, 4 model ID, 5 model OID, as the index getters below expect.
      addParameter(ReportingCommon_Messages.ColumnDataId, String.class, false,
            Parameter.STRING_DEFAULT_VALUE, dId.getQualifiedName());
      addParameter(ReportingCommon_Messages.ColumnProcessId, String.class, false,
            Parameter.STRING_DEFAULT_VALUE, pId.getQualifiedName());

      // The default start and end are the range from ReportingTimestampRange, stored as strings.
      ReportingTimestampRange timestampRange = new ReportingTimestampRange();
      addParameter(ReportingCommon_Messages.ColumnStartDate, Timestamp.class, false,
            timestampRange.getSqlStartTimestamp().toString(), null);
      addParameter(ReportingCommon_Messages.ColumnEndDate, Timestamp.class, false,
            timestampRange.getSqlEndTimestamp().toString(), null);
      addParameter("ModelID", String.class, false, //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);
      addParameter("ModelOID", String.class, false, //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);
   }

   /**
    * ViewUtils turns the two date strings at positions 2 and 3 into a pair of longs, which become
    * inclusive bounds on the process instance start time.
    */
   protected Pair<Long, Long> getStartEnd(Object[] parameters)
   {
      String startDateParam = (String) parameters[2];
      String endDateParam = (String) parameters[3];

      return ViewUtils.getStartAndEnd(startDateParam, endDateParam);
   }

   @Override
   protected String getModelIdParameter(Object[] parameters)
   {
      return (String) parameters[4];
   }

   @Override
   protected String getModelOidParameter(Object[] parameters)
   {
      return (String) parameters[5];
   }

   @Override
   protected void createDefaultFields()
   {
      // The six group columns are in the same order as the six slots of each row built in
      // evaluateResultSet.
      addGroupColumn(new GroupColumn(this, "Model", ReportingCommon_Messages.ColumnModel,
            String.class));
      addGroupColumn(new GroupColumn(this, "ID", ReportingCommon_Messages.ColumnId,
            String.class));
      addGroupColumn(new GroupColumn(this, "Name", ReportingCommon_Messages.ColumnName,
            String.class));
      addGroupColumn(new GroupColumn(this, "Description", ReportingCommon_Messages.ColumnDescription,
            String.class));
      addGroupColumn(new GroupColumn(this, "Type", ReportingCommon_Messages.ColumnType,
            String.class));
      addGroupColumn(new GroupColumn(this, "Value", ReportingCommon_Messages.Columnvalue,
              String.class));
   }

   /**
    * Left empty; all parameters are registered in the constructor.
    */
   protected void createDefaultParameters()
   {}

   @Override
   public String getReportType()
   {
      return "DataValue";
   }

   @Override
   public String getQueryString(List<IModel> allDeployedModels, Object[] parameters)
         throws ProcessDatabaseQueryException
   {
      // Both lists stay empty without login data, and then no prefetch columns are selected and no
      // data mapper is built.
      List<DataPrefetchHint> dataPrefetchHints = new ArrayList<DataPrefetchHint>();
      List<IDataPrefetchColumn> dataPrefetchColumns = new ArrayList<IDataPrefetchColumn>();

      // initLoginData, authorizationContext and authPredicate are kept in fields and read again by
      // evaluateResultSet.
      initLoginData = initLoginData();
      if (initLoginData)
      {
         // The context is bound to evaluateResultSet with its exact parameter types, so the
         // permission checked per row is the one its ExecutionPermission annotation declares.
         authorizationContext = AuthorizationContext.create(DataValueView.class,
               "evaluateResultSet", new Class[] {List.class, ResultSet.class, Object[].class});
         authPredicate = new AbstractAuthorization2Predicate(authorizationContext) {};
         // An unfiltered process instance query serves only to collect the data prefetch hints the
         // predicate adds; only DataPrefetchHint parts of its filter are used.
         ProcessInstanceQuery processQuery = ProcessInstanceQuery.findAll();
         authPredicate.addPrefetchDataHints(processQuery);

         FilterAndTerm filters = processQuery.getFilter();
         for (Object filter : filters.getParts())
         {
            if (filter instanceof DataPrefetchHint)
            {
               DataPrefetchHint dataPrefetchHint = (DataPrefetchHint) filter;
               dataPrefetchHints.add(dataPrefetchHint);

               // A hint with an attribute name becomes a structured prefetch column with its own
               // descriptor; a hint without one becomes a plain data prefetch column.
               if (StringUtils.isNotEmpty(dataPrefetchHint.getAttributeName()))
               {
                  StructDataPrefetchColumn dataColumn = new StructDataPrefetchColumn(this, null, null, String.class, dataPrefetchHint.getAttributeName());
                  dataColumn.setColumnProvider(new StructDataDescriptor(this, dataPrefetchHint));
                  dataPrefetchColumns.add(dataColumn);
               }
               else
               {
                  dataPrefetchColumns.add(new DataPrefetchColumn(this, dataPrefetchHint));
               }
            }
         }

         List<FieldRef> fieldRefs = new ArrayList<FieldRef>();
         fieldRefs.add(null);
         // The offset is the prefetch column count times -2, so three prefetch columns give -6;
         // the field list holds a single null entry.
         authPredicate.setSelectionExtension(dataPrefetchColumns.size() * -2, fieldRefs);
      }
      
      if ( !dataPrefetchColumns.isEmpty())
      {
         try
         {
            // Join information is computed over the view's data columns plus the prefetch columns,
            // but the mapper is built for the prefetch columns only.
            List<IDataColumn> dataColumns = new ArrayList<IDataColumn>(ViewUtils.getDataColumns(this));
            dataColumns.addAll(dataPrefetchColumns);

            Map<IDataColumn, List<DataInfo>> dataInfos = getDataInfos(dataColumns);
            Map<IDataColumn, List<DataJoinInfo>> joinInfoMap = SqlUtils.getJoinInfo(
                  allDeployedModels, dataColumns, dataInfos);
            dataMapper = new Data2ClusterMapper(this, dataPrefetchColumns, parameters,
                  true, joinInfoMap);
         }
         catch (SQLException e)
         {
            // SQL errors from collecting data or join info are logged and rethrown as
            // ProcessDatabaseQueryException.
            log.error(e.getMessage(), e);
            throw new ProcessDatabaseQueryException(e);
         }
      }

      final DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
      // The nineteen columns here are in the order of the RS_IDX constants, so the prefetch
      // fragments appended below start at result set position 20.
      String selectList = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("id", "m"), new DbColumn("id", "dd"),
            new DbColumn("name", "dd"), new DbColumn("description", "dd"),
            new DbColumn("type_key", "dv"), new DbColumn("string_value", "dv"),
            new DbColumn("number_value", "dv"), new DbColumn("oid", "dv"),
            new DbColumn("type_key", "sdv"), new DbColumn("string_value", "sdv"),
            new DbColumn("number_value", "sdv"), new DbColumn("oid", "sdv"),
            new DbColumn("oid", "sd"), new DbColumn("xpath", "sd"),
            new DbColumn("processDefinition", "pi"),
            new DbColumn("model", "dv"), new DbColumn("scopeProcessInstance", "pi"), new DbColumn("oid", "dd"),
            new DbColumn("processInstance", "dv")});
      StringBuffer buffer = new StringBuffer(500);
      // distinct collapses repeated rows, since one value can match several process instances that
      // share the same scope process instance.
      buffer.append("select distinct ").append(selectList); //$NON-NLS-1$

      for (IDataPrefetchColumn dataColumn : dataPrefetchColumns)
      {
         // Each prefetch column adds one select fragment from the mapper; the loop does nothing
         // when no prefetch columns were collected.
         String selectFragment = dataMapper.getSelectFragment(dataColumn);
         buffer.append(", ").append(selectFragment);
      }

      // The data table is limited to the current partition.
      buffer.append(" from ") //$NON-NLS-1$
            .append(getCurrentPartitionSqlFragment(getQualifiedTableName("data"), "dd"));//$NON-NLS-1$ //$NON-NLS-2$

      String onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("oid", "dd"), new DbColumn("data", "dv")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      String onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("model", "dd"), new DbColumn("model", "dv")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // A data value must match its definition on both the data OID and the model.
      buffer.append(" inner join ") //$NON-NLS-1$
            .append(getQualifiedTableName("data_value")).append(' ') //$NON-NLS-1$
            .append("dv").append(DbUtils.getAndOnFragment(onFrag1, onFrag2)); //$NON-NLS-1$

      onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("processInstance", "dv"), new DbColumn("scopeProcessInstance", "pi")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // Process instances are joined through their scope process instance, so a value stored on a
      // scope instance is reported for every instance in that scope; the inner join drops values
      // without a matching instance.
      buffer.append(" inner join ") //$NON-NLS-1$
            .append(getQualifiedTableName("process_instance")).append(' ') //$NON-NLS-1$
            .append("pi").append(DbUtils.getOnFragment(onFrag1)); //$NON-NLS-1$

      onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("oid", "dd"), new DbColumn("data", "sd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("model", "dd"), new DbColumn("model", "sd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // Outer joins keep plain data rows; for them the sd and sdv columns are NULL, which
      // evaluateResultSet detects through sd.oid.
      buffer.append(" left outer join ") //$NON-NLS-1$
            .append(getQualifiedTableName("structured_data")).append(' ') //$NON-NLS-1$
            .append("sd").append(DbUtils.getAndOnFragment(onFrag1, onFrag2)); //$NON-NLS-1$

      onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("oid", "sd"), new DbColumn("xpath", "sdv")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
              new DbColumn("processInstance", "sdv"), new DbColumn("scopeProcessInstance", "pi")}, " = ");      //$NON-NLS-1$ //$NON-NLS-2$
      // A structured value must belong to the path's OID and to the same scope process instance as
      // the joined process instance.
      buffer.append(" left outer join ") //$NON-NLS-1$
            .append(getQualifiedTableName("structured_data_value")).append(' ') //$NON-NLS-1$
            .append("sdv").append(DbUtils.getAndOnFragment(onFrag1, onFrag2)); //$NON-NLS-1$

      onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("processDefinition", "pi"), new DbColumn("oid", "pd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
              new DbColumn("model", "pi"), new DbColumn("model", "pd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$
      // The process definition is joined on OID and model so that the process ID filter on pd.id
      // can apply.
      buffer.append(" inner join ") //$NON-NLS-1$
            .append(getQualifiedTableName("process_definition")).append(' ') //$NON-NLS-1$
            .append("pd").append(DbUtils.getAndOnFragment(onFrag1, onFrag2)); //$NON-NLS-1$

      for (IDataPrefetchColumn groupColumn : dataPrefetchColumns)
      {
         // A null join fragment from the mapper adds nothing.
         String ansiJoinFragment = dataMapper.getAnsiJoinFragment(groupColumn);
         buffer.append(ansiJoinFragment == null ? "" : ansiJoinFragment);
      }
      
      // Cluster joins are added only when a mapper exists and reports a cluster configuration.
      if (dataMapper != null && dataMapper.foundClusterConfig())
      {
         List<String> clusterJoins = dataMapper.getClusterJoins();
         for (String clusterJoin : clusterJoins)
         {
            buffer.append(clusterJoin);
         }
      }

      buffer.append(" where "); //$NON-NLS-1$
      // Both bounds are inclusive: with start 1000 and end 2000 the condition reads startTime >=
      // 1000 and startTime <= 2000.
      String startTime = piField("startTime"); //$NON-NLS-1$
      Pair<Long, Long> startEnd = getStartEnd(parameters);
      buffer.append(' ').append(startTime).append(" >= ").append(startEnd.getFirst()); //$NON-NLS-1$
      buffer.append(" and ").append(startTime).append(" <= ").append(startEnd.getSecond()); //$NON-NLS-1$ //$NON-NLS-2$

      // exclude structured data rows that have no structured data value
      buffer.append(" and (").append(sdField("oid")).append(" IS NULL ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(" or (").append(sdField("oid")).append(" IS NOT NULL ").append(" and ").append(sdvField("type_key")).append(" IS NOT NULL ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append("))"); //$NON-NLS-1$

      // The model selection is joined with AND, and parameter filters are appended only when they
      // are not empty.
      buffer.append(getModelSelectionFragment(" AND ", parameters)); //$NON-NLS-1$
      String parameterFilters = getParameterFilters(parameters);
      if ( !StringUtils.isEmpty(parameterFilters))
      {
         buffer.append(parameterFilters);
      }

      return buffer.toString();
   }

   @Override
   @ExecutionPermission(id = ExecutionPermission.Id.readDataValues, scope = ExecutionPermission.Scope.data, defaults = ExecutionPermission.Default.OWNER, administratorOverride = false)
   public Object[][] evaluateResultSet(List<IModel> allDeployedModels,
         ResultSet resultSet, Object[] parameterValues)
   {
      LogUtils.enterInternal(log, "evaluateResultSet()"); //$NON-NLS-1$

      // The localizer covers all deployed models and is looked up by the model OID of each row.
      Localizer localizer = new Localizer(allDeployedModels);

      // Starts as true and is reassigned only when login data is present, so without it every row
      // passes.
      boolean canFetchData = true;
      try
      {
         // rowIndex follows the position of the last row added to rows, starting at -1, so the
         // indices given to the substitution table match list positions.
         List rows = new ArrayList();
         int rowIndex = -1;

         while (resultSet.next())
         {
            long modelOid = resultSet.getLong(DATA_MODEL_RS_IDX); // dv.model
            if(initLoginData)
            {
               // The predicate sees each row before the check, and the context receives the row's
               // process instance, model and data OID.
               authPredicate.accept(resultSet);
               long dataRtOid = resultSet.getLong(DATA_OID_RS_IDX); // dd.oid
               long processOid = resultSet.getLong(DATA_PI_RS_IDX); //dv.processinstance
            
               authorizationContext.setData(processOid, modelOid, dataRtOid);
               canFetchData = Authorization2.hasPermission(authorizationContext);
            }

            if (canFetchData)
            {
               // Six slots, one per group column created in createDefaultFields.
               Object[] row = new Object[6];

               row[0] = resultSet.getString(MODEL_ID);

               String dataId = resultSet.getString(DATA_ID_RS_IDX);
               String dataName = resultSet.getString(DATA_NAME_RS_IDX);
               String dataDescription = resultSet.getString(DATA_DESCR_RS_IDX);

               // localize
               dataName = localizer.localizeDataName(modelOid, dataId, dataName);
               dataDescription = localizer.localizeDataDescription(modelOid, dataId, dataDescription);

               row[1] = dataId;
               row[2] = dataName;
               row[3] = dataDescription;

               // getLong returns 0 for SQL NULL, so wasNull is what tells a structured row (sd.oid
               // set) from a plain one.
               resultSet.getLong(STRUCT_DATA_OID_RS_IDX); // sd.oid
               boolean structData = !resultSet.wasNull();

               int type = structData
                     ? resultSet.getInt(STRUCT_DV_TYPE_KEY_RS_IDX)
                     : resultSet.getInt(DV_TYPE_KEY_RS_IDX);

               String stringValue = structData
                     ? resultSet.getString(STRUCT_DV_STRING_VAL_RS_IDX)
                     : resultSet.getString(DV_STRING_VAL_RS_IDX);

               long longValue = structData
                     ? resultSet.getLong(STRUCT_DV_NUM_VAL_RS_IDX)
                     : resultSet.getLong(DV_NUM_VAL_RS_IDX);

               // structured values with type key -1 are skipped
               if ( !structData
                     || ( (structData) && (-1 != type)))
               {
                  // Incremented only for rows that are kept, so it stays equal to the row's
                  // position in rows.
                  rowIndex++ ;
                  // determineValue yields a pair: element 0 goes to the Type slot and element 1,
                  // as a string or null, to the Value slot.
                  Object[] values = DataColumn.determineValue(type, stringValue, longValue);

                  String xpath = resultSet.getString(STRUCT_DATA_XPATH_RS_IDX);
                  // Structured rows get the path added to their ID, so data ID Order with path
                  // items/price is shown as Order_items/price.
                  if (structData && !StringUtils.isEmpty(xpath))
                  {
                     row[1] = row[1] + "_" + xpath; //$NON-NLS-1$
                  }

                  row[4] = values[0];
                  row[5] = (values[1] != null) ? values[1].toString() : null;

                  // type key 11 values are substituted after the query
                  if ((11 == type)
                        && !isCumulated())
                  {
                     // The OID comes from sdv for structured rows and dv otherwise, and is
                     // registered for row rowIndex, slot 5, so postProcessResults can replace the
                     // Value; cumulated reports skip this.
                     long oid;
                     if (structData)
                     {
                        oid = resultSet.getLong(STRUCT_DV_OID_RS_IDX);
                     }
                     else
                     {
                        oid = resultSet.getLong(DV_OID_RS_IDX);
                     }
                     substitutionTable.addColumn(rowIndex, 5, oid);
                  }

                  rows.add(row);
               }
            }
         }

         LogUtils.enterInternal(log, "evaluateResultSet()"); //$NON-NLS-1$

         // The collected rows are turned into the two-dimensional array the view returns.
         return convertRowsToRowSet(rows);
      }
      catch (SQLException e)
      {
         // SQL errors while reading rows are logged and rethrown unchecked.
         log.error(e);

         throw new RuntimeException(e);
      }
   }

   @Override
   public Object[][] postProcessResults(Object[][] results, Connection connection,
         Object[] parameters)
   {
      Object[][] modifiedResults = new Object[0][0];
      try
      {
         // Substitution looks up the recorded OIDs through the given connection and the default
         // schema.
         modifiedResults = substitutionTable.substitute(results, connection,
               getDefaultSchemaName(), parameters);
      }
      catch (SQLException e)
      {
         log.error(e);

         throw new RuntimeException(e);
      }
      finally
      {
         // Cleared in finally, on success or failure, so entries from one evaluation are never
         // applied to a later result whose row indices start again at -1.
         substitutionTable.clear();
      }
      return modifiedResults;
   }
}
