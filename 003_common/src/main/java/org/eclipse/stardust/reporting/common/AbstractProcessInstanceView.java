/*
 * Builds the SQL for a process-instance report view, runs it and hands the result set to
 * evaluateResultSet. executeQuery calls getQueryString, which assembles the select list, joins,
 * where clause and ordering; getWhereString contributes the filters. getQueryString fills the
 * shared fields dataValueInfoMap and the inherited dataMapper before getWhereString reads
 * dataMapper, so the where clause is built last. Positional entries 4 to 9 of the parameter array
 * carry the date bounds, duration and worktime patterns, and two boolean flags as strings. Static
 * helpers test a duration in seconds against a "min,max" pattern and build the active-time
 * subqueries joined as piat and spiat.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.engine.api.query.FilterAndTerm;
import org.eclipse.stardust.engine.api.query.ProcessInstanceQuery;
import org.eclipse.stardust.engine.api.runtime.QueryService;
import org.eclipse.stardust.engine.core.persistence.FieldRef;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.cluster.Data2ClusterMapper;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.Tokenizer;
import org.eclipse.stardust.reporting.common.utils.UserDefinedColumnsIterator;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;
import org.eclipse.stardust.reporting.common.utils.sql.legacy.DataColumnJoinStructure;
import org.eclipse.stardust.reporting.common.worktime.IWorktimeCalculator;

public abstract class AbstractProcessInstanceView extends View
{
   static Logger log = LogUtils.getLogger(AbstractProcessInstanceView.class);

   /**
    * 1-based JDBC column indexes that follow the order of the fixed select list in getQueryString;
    * 15 to 18 exist only when isAddingTotalActiveTimeColumn() is true, and user-defined columns
    * follow after them.
    */
   protected static final int RS_COL_MODEL_ID = 1;

   protected static final int RS_COL_P_MODEL = 2;

   protected static final int RS_COL_P_ID = 3;

   protected static final int RS_COL_P_OID = 4;

   protected static final int RS_COL_P_NAME = 5;

   protected static final int RS_COL_P_DESCRIPTION = 6;

   protected static final int RS_COL_PI_OID = 7;

   protected static final int RS_COL_PI_STATE = 8;

   protected static final int RS_COL_PI_STARTING_USER = 9;

   protected static final int RS_COL_PI_STARTING_AI = 10;

   protected static final int RS_COL_PI_ROOT_PI = 11;

   protected static final int RS_COL_PI_START_TIME = 12;

   protected static final int RS_COL_PI_TERMINATION_TIME = 13;

   protected static final int RS_COL_PI_SCOPE_PROCESS_INSTANCE = 14;

   protected static final int RS_COL_PI_TOTAL_ACTIVE_TIME = 15;

   protected static final int RS_COL_SUB_PI_TOTAL_ACTIVE_TIME = 16;

   protected static final int RS_COL_SUB_PI_START_TIME = 17;

   protected static final int RS_COL_SUB_PI_TERMINATION_TIME = 18;

   protected static final int RS_MMODEL_ID = 19;

   private static final String MODEL_ID_UNDEFINED = "MODEL_ID_UNDEFINED";

   protected IWorktimeCalculator worktimeCalculator;

   /**
    * DataInfo per data column, computed while building the query.
    */
   protected Map<IDataColumn, List<DataInfo>> dataValueInfoMap;

   public AbstractProcessInstanceView(String id)
   {
      super(id);
   }

   protected String getDurationPattern(Object[] parameterValues)
   {
      // Reads a fixed slot of the positional parameter array, so callers must pass at least ten
      // entries for all getters here to work; a slot holding something other than a String fails
      // the cast.
      return (String) parameterValues[6];
   }

   protected String getWorktimePattern(Object[] parameterValues)
   {
      return (String) parameterValues[7];
   }

   protected boolean useIntervalEnds(Object[] parameterValues)
   {
      // Boolean.valueOf(String) yields false for null or any text other than "true" in any letter
      // case.
      return Boolean.valueOf((String) parameterValues[8]);
   }

   protected boolean useOuterJoins(Object[] parameterValues)
   {
      return Boolean.valueOf((String) parameterValues[9]);
   }

   protected Pair<Long, Long> getStartEnd(Object[] parameterValues)
   {
      // Slots 4 and 5 hold the raw start and end date texts, which ViewUtils turns into a pair of
      // numeric bounds.
      String startDateParam = (String) parameterValues[4];
      String endDateParam = (String) parameterValues[5];

      return ViewUtils.getStartAndEnd(startDateParam, endDateParam);
   }

   /**
    * Renders the condition that pi.startTime lies inside the requested span, inclusive at both
    * ends; with bounds 1000 and 2000 an instance started at 2000 is kept and one started at 2001
    * is not.
    */
   protected StringBuffer getBaseTimeSqlFragment(Object[] parameterValues)
   {
      Pair<Long, Long> startEnd = getStartEnd(parameterValues);

      StringBuffer tempWhere = new StringBuffer();
      IDbColumn startTime = new DbColumn("startTime", "pi");

      tempWhere.append(startTime).append(" >= ").append(startEnd.getFirst());
      tempWhere.append(" and ");
      tempWhere.append(startTime).append(" <= ").append(startEnd.getSecond());

      return tempWhere;
   }

   /**
    * Generate the time constraining part of the Where-Clause based on an additional
    * parameter that influences if the data is to be cumulated in an output cluster.
    * Cumulation will include process instances that started before the wanted time span,
    * and did not finish before the wanted time span. Or, they started within the wanted
    * time span: Thus it includes processes with even very long duration, while only some
    * part of them overlap with the wanted time span.
    *
    * @param parameterValues
    * @return
    */
   protected StringBuffer getCumulationTimeSqlFragment(Object[] parameterValues)
   {
      // The whole disjunction is wrapped in parentheses so that the " and ..." fragments appended
      // later in getWhereString apply to both branches. An instance that started before the start
      // bound counts only if it terminated at or after the start bound or has not terminated.
      Pair<Long, Long> startEnd = getStartEnd(parameterValues);

      // With bounds 1000 and 2000, an instance started at 500 and terminated at 1500 passes, one
      // started at 500 and terminated at 800 fails, and one started at 500 with termination time 0
      // passes.
      StringBuffer tempWhere = new StringBuffer();
      IDbColumn startTime = new DbColumn("startTime", "pi");
      IDbColumn termTime = new DbColumn("terminationTime", "pi");

      // A termination time of 0 marks a process instance that has not terminated yet.
      tempWhere.append('(');
      tempWhere.append('(').append(getBaseTimeSqlFragment(parameterValues)).append(')')
            .append(" or (").append(startTime).append(" < ").append(startEnd.getFirst())
            .append(" and (").append(termTime).append(" >= ").append(startEnd.getFirst())
            .append(" or ").append(termTime).append(" = 0").append("))");
      tempWhere.append(')');

      return tempWhere;
   }

   public Object[][] executeQuery(List<IModel> allDeployedModels, Connection connection,
         Object[] parameterValues) throws ProcessDatabaseQueryException
   {
      LogUtils.enterInternal(log, "executeQuery()");
      // Stored on the view so other methods called during this run use the same connection.
      this.connection = connection;

      PreparedStatement ps = null;
      ResultSet rs = null;
      try
      {
         // The group-by check runs before getQueryString so its outcome is in place when the query
         // is assembled.
         if (isCumulated())
         {
            // Check if a group by must be set, because of a filter based on a user-defined data column.
            this.determineGroupByNecessity(allDeployedModels, connection, parameterValues);
         }
         String queryString = getQueryString(allDeployedModels, parameterValues, connection);
         // A scroll-insensitive, read-only result set lets evaluateResultSet move through rows out
         // of order without seeing concurrent changes.
         ps = connection.prepareStatement(queryString, ResultSet.TYPE_SCROLL_INSENSITIVE,
               ResultSet.CONCUR_READ_ONLY);

         if (log.isDebugEnabled())
         {
            log.debug("Executing query: " + queryString);
         }

         rs = SqlUtils.performQuery(ps, queryString);
         return evaluateResultSet(allDeployedModels, rs, parameterValues);
      }
      catch (Exception e)
      {
         // Any failure in building, running or evaluating the query surfaces to callers only as
         // ProcessDatabaseQueryException.
         log.error(e.getMessage(), e);
         throw new ProcessDatabaseQueryException(e);
      }
      finally
      {
         // The result set is closed before its statement; a close failure is only logged so it
         // cannot mask the return value or the original exception.
         if (null != rs)
         {
            try
            {
               rs.close();
            }
            catch (SQLException e)
            {
               log.error(e);
            }
         }
         if (null != ps)
         {
            try
            {
               ps.close();
            }
            catch (SQLException e)
            {
               log.error(e);
            }
         }
         LogUtils.exitInternal(log, "executeQuery()");
      }
   }

   /**
    * This method computes the queryString for getting the Process Instance View Data from the database.
    * Apart from the actual logic of the query string it also factors in things like the origination of values
    * for Activity Metrics, the use of a Process Instance Active Times materialized query table, etc..
    *
    * @param allDeployedModels
    * @param parameterValues
    * @param connection
    * @return
    * @throws SQLException
    */
   public String getQueryString(List<IModel> allDeployedModels, Object[] parameterValues,
         Connection connection) throws SQLException
   {
      // Using prefetch-data queries for the AuthorizationConditionBuilder
      List<DataPrefetchHint> dataPrefetchHints = new ArrayList<DataPrefetchHint>();
      List<IDataPrefetchColumn> dataPrefetchColumns = new ArrayList<IDataPrefetchColumn>();
      // Authorization prefetch columns are only built when login data could be set up; otherwise
      // dataPrefetchColumns stays empty and no extra columns or joins are added for it.
      initLoginData = initLoginData();
      if (initLoginData)
      {
         // The context mirrors a call to QueryService.getAllProcessInstances, and the predicate is
         // asked to add its prefetch hints to a throwaway findAll query so they can be read back
         // from its filter parts.
         authorizationContext = AuthorizationContext.create(QueryService.class,
               "getAllProcessInstances", new Class[] {ProcessInstanceQuery.class});
         authPredicate = new AbstractAuthorization2Predicate(authorizationContext)
         {};
         ProcessInstanceQuery processQuery = ProcessInstanceQuery.findAll();
         authPredicate.addPrefetchDataHints(processQuery);
         FilterAndTerm filters = processQuery.getFilter();
         for (Iterator i = filters.getParts().iterator(); i.hasNext();)
         {
            Object filter = i.next();
            if (filter instanceof DataPrefetchHint)
            {
               DataPrefetchHint dataPrefetchHint = (DataPrefetchHint) filter;
               dataPrefetchHints.add(dataPrefetchHint);
               // Hints with an attribute name are treated as string-typed structured data
               if (StringUtils.isNotEmpty(dataPrefetchHint.getAttributeName()))
               {
                  StructDataPrefetchColumn dataColumn = new StructDataPrefetchColumn(this, null, null, String.class, dataPrefetchHint.getAttributeName());
                  dataColumn.setColumnProvider(new StructDataDescriptor(this, dataPrefetchHint));
                  dataPrefetchColumns.add(dataColumn);
               }
               else
               {
                  // Each prefetch hint becomes exactly one prefetch column; their select fragments
                  // are appended after all user-defined columns, so they sit at the end of each
                  // row.
                  dataPrefetchColumns.add(new DataPrefetchColumn(this, dataPrefetchHint));
               }
            }
         }
         // Dummy selection extension for the prefetch data columns
         List<FieldRef> fieldRefs = new ArrayList<FieldRef>();
         fieldRefs.add(null);
         // Passes a list holding one null FieldRef together with minus twice the number of
         // prefetch columns.
         authPredicate.setSelectionExtension(dataPrefetchColumns.size() * -2, fieldRefs);
      }

      // Copied into a new list so adding the prefetch columns does not change the collection
      // returned by ViewUtils.
      List<IDataColumn> dataColumns = new ArrayList<IDataColumn>(ViewUtils.getDataColumns(this));
      // Add Auth-prefetch data columns to the columns
      dataColumns.addAll(dataPrefetchColumns);

      // Get some data info for all user defined data columns.
      dataValueInfoMap = getDataInfos(dataColumns);

      // Compute the combinations of data joins ("...Value" tables) that the selected data columns require
      // to fetch proper values.
      Map<IDataColumn, List<DataJoinInfo>> joinInfoMap;
      // Must follow getDataInfos, since join information is derived from the data infos; the
      // mapper below needs the join info, and the join structure needs the mapper.
      joinInfoMap = SqlUtils.getJoinInfo(allDeployedModels, dataColumns, dataValueInfoMap);
      // Compute the source of data value (legacy or cluster-based data storage, ...)
      dataMapper = new Data2ClusterMapper(this, dataColumns, parameterValues,
            useOuterJoins(parameterValues), joinInfoMap);

      // Assemble the ANSI joins to get the data
      DataColumnJoinStructure dataColumnJoinStructure = SqlUtils.getJoinStructure(
            dataColumns, dataMapper);

      StringBuffer queryStringBuf = new StringBuffer();

      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();

      // The order of this list fixes the meaning of RS_COL_MODEL_ID through
      // RS_COL_PI_SCOPE_PROCESS_INSTANCE; reordering it shifts every index read from the result
      // set.
      String selectList = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("id", "m"), // Model ID
            new DbColumn("model", "p"), // P_MODEL
            new DbColumn("id", "p"), // ID
            new DbColumn("oid", "p"), // P_OID
            new DbColumn("name", "p"), // P_NAME
            new DbColumn("description", "p"), // P_DESCRIPTION
            new DbColumn("oid", "pi"), // PI_OID
            new DbColumn("state", "pi"), // PI_STATE
            new DbColumn("startingUser", "pi"), // PI_STARTING_USER
            new DbColumn("startingActivityInstance", "pi"), // PI_STARTING_AI
            new DbColumn("rootProcessInstance", "pi"), // PI_ROOT_PI
            new DbColumn("startTime", "pi"), // PI START TIME
            new DbColumn("terminationTime", "pi"), // PI TERMINATION TIME
            new DbColumn("scopeProcessInstance", "pi")});
      queryStringBuf.append("select ").append(selectList);

      if (isAddingTotalActiveTimeColumn())
      {
         // These four columns become result positions 15 to 18 and come from the piat and spiat
         // joins added further down under the same condition.
         queryStringBuf.append(", piat.active_time_in_ms, spiat.sub_active_time_in_ms").append(
               ", spiat.sub_pi_starttime, spiat.sub_pi_termtime");
      }

      // columnProvidersByGroupColumn maps each group column to the provider that owns it;
      // processedColumnProviders makes sure a foreign provider's columns are selected once even
      // when several of its columns are group columns.
      Set processedColumnProviders = new HashSet();
      Map columnProvidersByGroupColumn = new HashMap();
      for (Iterator i = getColumnProvider().iterator(); i.hasNext();)
      {
         Object element = i.next();
         if (element instanceof ColumnProvider)
         {
            ColumnProvider provider = (ColumnProvider) element;
            for (Iterator j = provider.getGroupColumns().iterator(); j.hasNext();)
            {
               columnProvidersByGroupColumn.put(j.next(), provider);
            }
         }
      }

      UserDefinedColumnsIterator iterator = new UserDefinedColumnsIterator(
            getGroupColumns().iterator());

      // Counts ai aliases: a metrics column with a from-activity uses two (the from one first),
      // one without uses one. Two columns, the first with both ends and the second with only a
      // target, get ai1, ai2 and ai3. The join and where loops repeat this counting and must stay
      // in step.
      int activityMetricsIndex = 0;

      while (iterator.hasNext())
      {
         GroupColumn userDefinedColumn = (GroupColumn) iterator.next();

         if (userDefinedColumn instanceof IDataColumn)
         {
            IDataColumn column = (IDataColumn) userDefinedColumn;
            String selectFragment = dataMapper.getSelectFragment(column);
            queryStringBuf.append(", ").append(selectFragment);
         }
         else if (userDefinedColumn instanceof ActivityMetricsColumn)
         {
            final ActivityMetricsColumn activityMetricsColumn = (ActivityMetricsColumn) userDefinedColumn;

            if (activityMetricsColumn.getFromActivityID() != null)
            {
               activityMetricsIndex++;
               queryStringBuf.append(',');
               String alias = "ai" + activityMetricsIndex;
               IDbColumn name;
               // A "START" event reads the activity instance start time; any other event value
               // reads its last modification time.
               if (activityMetricsColumn.getFromActivityEvent().equals("START"))
               {
                  name = new DbColumn("startTime", alias);
               }
               else
               {
                  name = new DbColumn("lastModificationTime", alias);
               }
               queryStringBuf.append(name);
            }
            activityMetricsIndex++;
            queryStringBuf.append(',');
            String alias = "ai" + activityMetricsIndex;
            IDbColumn name;
            if (activityMetricsColumn.getToActivityEvent().equals("START"))
            {
               name = new DbColumn("startTime", alias);
            }
            else
            {
               name = new DbColumn("lastModificationTime", alias);
            }
            queryStringBuf.append(name);
         }
         else if (userDefinedColumn instanceof ForeignDataColumn)
         {
            ForeignDataColumn foreignDataColumn = (ForeignDataColumn) userDefinedColumn;

            // The first column of a foreign provider appends all of that provider's columns as
            // providerName.foreignColumnName, in the provider's own order; later columns of the
            // same provider add nothing.
            if ( !processedColumnProviders.contains(foreignDataColumn.getColumnProvider()))
            {
               final Object rawProvider = columnProvidersByGroupColumn.get(userDefinedColumn);

               if (rawProvider instanceof ForeignDataDescriptor)
               {
                  ForeignDataDescriptor provider = (ForeignDataDescriptor) rawProvider;

                  for (final Iterator iter = provider.getGroupColumns().iterator(); iter.hasNext();)
                  {
                     ForeignDataColumn column = (ForeignDataColumn) iter.next();
                     queryStringBuf.append(", ");
                     queryStringBuf.append(provider.getName() + "." + column.getForeignColumnName());
                  }

                  processedColumnProviders.add(provider);
               }
            }
         }

      }

      // Add Auth-columns
      for (IDataPrefetchColumn dataColumn : dataPrefetchColumns)
      {
         String selectFragment = dataMapper.getSelectFragment(dataColumn);
         queryStringBuf.append(", ").append(selectFragment);
      }

      // The query starts from process_definition under alias p, passed through the partition
      // fragment so only definitions of the current partition are read.
      queryStringBuf.append(" from ").append(
            getCurrentPartitionSqlFragment(
                  getQualifiedTableName(dbDescriptor.quoteIdentifier("process_definition")), "p"));

      String predicate1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("oid", "p"), new DbColumn("processDefinition", "pi")}, " = ");

      String predicate2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("model", "p"), new DbColumn("model", "pi")}, " = ");

      // Definitions are matched to instances on both oid and model, since the same definition oid
      // can appear under several models.
      queryStringBuf.append(" inner join ").append(
            getQualifiedTableName(dbDescriptor.quoteIdentifier("process_instance"))).append(
            " pi").append(DbUtils.getAndOnFragment(predicate1, predicate2));

      if (isAddingTotalActiveTimeColumn())
      {
         // The inner join to piat keeps only instances that have an active-time row.
         queryStringBuf.append(" inner join ").append(getPiActiveTimeView("piat")).append(
               " on (pi.oid = piat.processinstance)");

         // Filters on the spiat alias become part of the join condition
         String spiatFilter = getParameterFilters(parameterValues, new IncludeAliasFilterEvaluator("spiat"), true);

         queryStringBuf.append(" left outer join ").append(getSubPiActiveTimeView("spiat")).append(
               " on (pi.oid = spiat.processinstance");

         if ( !StringUtils.isEmpty(spiatFilter))
         {
            queryStringBuf.append(spiatFilter);
         }
         queryStringBuf.append(")");
      }

      // A fresh iterator and a reset counter rebuild the same ai alias numbering used in the
      // select list, so each join defines the alias its column was selected from.
      iterator = new UserDefinedColumnsIterator(getGroupColumns().iterator());

      activityMetricsIndex = 0;

      while (iterator.hasNext())
      {
         GroupColumn groupColumn = (GroupColumn) iterator.next();

         if (groupColumn instanceof ActivityMetricsColumn)
         {
            final ActivityMetricsColumn activityMetricsColumn = (ActivityMetricsColumn) groupColumn;
            if (activityMetricsColumn.getFromActivityID() != null)
            {
               activityMetricsIndex++;
               queryStringBuf.append(activityMetricsColumn.getAnsiJoins(activityMetricsIndex));
            }
            activityMetricsIndex++;
            queryStringBuf.append(activityMetricsColumn.getAnsiJoins(activityMetricsIndex));
         }
      }

      // The data joins computed from the mapper are appended here, then any cluster table joins
      // when a cluster configuration applies.
      queryStringBuf.append(dataColumnJoinStructure);

      if (dataMapper.foundClusterConfig())
      {
         List<String> clusterJoins = dataMapper.getClusterJoins();
         for (String join : clusterJoins)
         {
            queryStringBuf.append(join);
         }
      }

      for (Iterator i = getColumnProvider().iterator(); i.hasNext();)
      {
         ColumnProvider rawProvider = (ColumnProvider) i.next();
         if (rawProvider instanceof ForeignDataDescriptor)
         {
            ForeignDataDescriptor provider = (ForeignDataDescriptor) rawProvider;

            // The join column must be a group column that maps to a real database column; model
            // property columns and columns without a DbColumnRef are rejected with an exception
            // instead of producing a join.
            GroupColumn joinColumn = findGroupColumnByName(provider.getJoinColumnName());
            if (joinColumn instanceof ModelPropertyColumn)
            {
               throw new IllegalArgumentException(
                     ReportingCommon_Messages.AbstractProcessInstanceView_ExceptionJoinOnModelPropertyColumnsIsNotSupported);
            }
            DbColumnRef dbColumnRef = joinColumn.getDbColumnRef();
            if (dbColumnRef == null)
            {
               throw new UnsupportedOperationException(
                     NLS.bind(ReportingCommon_Messages.ColumnNotSupportedAsJoinColumn,
                           joinColumn.getName()));
            }
            queryStringBuf.append(provider.getForeignJoin(joinColumn));
         }
      }

      queryStringBuf.append(" where ");
      queryStringBuf.append(getWhereString(parameterValues));

      IDbColumn startTime = new DbColumn("startTime", "pi");
      // Rows are returned in ascending process-instance start time.
      queryStringBuf.append(" order by ").append(startTime.getQualifiedName());

      return queryStringBuf.toString();
   }

   public String getWhereString(Object[] parameterValues)
   {
      StringBuffer whereStringBuf = new StringBuffer(500);

      // The time fragment comes first and has no leading connector; every later fragment starts
      // with its own " and ".
      if (isCumulated())
      {
         whereStringBuf.append(getCumulationTimeSqlFragment(parameterValues));
      }
      else
      {
         whereStringBuf.append(getBaseTimeSqlFragment(parameterValues));
      }

      // spiat filters are always left out here because they already sit in the join condition; pi
      // filters are also left out when the active-time columns are added. A filter whose column id
      // has no alias prefix or is empty passes the exclude evaluator and is kept.
      List excludeAliases = new ArrayList();
      excludeAliases.add("spiat");
      if (isAddingTotalActiveTimeColumn())
      {
         excludeAliases.add("pi");
      }

      whereStringBuf.append(getParameterFilters(parameterValues,
            new ExcludeAliasFilterEvaluator(excludeAliases), true));

      if (isUsingExpressionBuilder())
      {
         whereStringBuf.append(getWhereExpressionFragment(parameterValues, true));
      }

      UserDefinedColumnsIterator iterator = new UserDefinedColumnsIterator(
            getGroupColumns().iterator());

      int activityMetricsIndex = 0;

      while (iterator.hasNext())
      {
         GroupColumn groupColumn = (GroupColumn) iterator.next();
         String parameterFilter = null;
         // Per-column value filters apply only without the expression builder; with it, the
         // conditions come from getWhereExpressionFragment above.
         if ( !isUsingExpressionBuilder())
         {
            if (groupColumn instanceof DataColumn)
            {
               DataColumn dataColumn = (DataColumn) groupColumn;

               // The filter parameter index is 1-based, hence index - 1; an empty value or the
               // select-all wildcard adds no condition.
               int index = dataColumn.getValueFilterParameter().getIndex();
               String value = parameterValues[index - 1].toString();
               if ( !StringUtils.isEmpty(value) && !ViewUtils.isSelectAllWildcard(value))
               {
                  parameterFilter = null;
                  // A filter from the cluster mapper takes precedence; the column's own legacy
                  // filter is used when the mapper yields none. This relies on dataMapper having
                  // been set by getQueryString.
                  if (dataMapper.foundClusterConfig())
                  {
                     parameterFilter = dataMapper.getDataValueFilter(dataColumn);
                  }
                  if (StringUtils.isEmpty(parameterFilter))
                  {
                     parameterFilter = dataColumn.getDataValueFilter(parameterValues);
                  }
                  whereStringBuf.append(" and ");
                  whereStringBuf.append(parameterFilter);
               }
            }
            else if (groupColumn instanceof StructDataColumn)
            {
               StructDataColumn sdColumn = (StructDataColumn) groupColumn;

               int index = sdColumn.getValueFilterParameter().getIndex();
               String value = parameterValues[index - 1].toString();
               if ( !StringUtils.isEmpty(value) && !ViewUtils.isSelectAllWildcard(value))
               {
                  parameterFilter = null;
                  if (dataMapper.foundClusterConfig())
                  {
                     parameterFilter = dataMapper.getDataValueFilter(sdColumn);
                  }
                  if (StringUtils.isEmpty(parameterFilter))
                  {
                     parameterFilter = sdColumn.getDataValueFilter(parameterValues);
                  }
                  whereStringBuf.append(" and ");
                  whereStringBuf.append(parameterFilter);
               }
            }
            else if (groupColumn instanceof ForeignDataColumn)
            {
               ForeignDataColumn dataColumn = (ForeignDataColumn) groupColumn;

               int index = dataColumn.getValueFilterParameter().getIndex();
               String value = parameterValues[index - 1].toString();
               if ( !StringUtils.isEmpty(value) && !ViewUtils.isSelectAllWildcard(value))
               {
                  // Foreign data columns have no cluster variant, so their own filter is always
                  // used.
                  parameterFilter = dataColumn.getDataValueFilter(parameterValues);
                  whereStringBuf.append(" and ");
                  whereStringBuf.append(parameterFilter);
               }
            }
         }

         // Activity restrictions are added whether or not the expression builder is in use,
         // numbering aliases in the same from-then-to order as the select and join loops.
         if (groupColumn instanceof ActivityMetricsColumn)
         {
            ActivityMetricsColumn activityMetricsColumn = (ActivityMetricsColumn) groupColumn;
            if (activityMetricsColumn.getFromActivityID() != null)
            {
               whereStringBuf.append(" and ");
               activityMetricsIndex++;
               whereStringBuf.append("a").append(activityMetricsIndex);
               // Activity IDs are embedded as SQL literals with single quotes doubled, so an ID
               // O'Neil becomes 'O''Neil'.
               whereStringBuf.append(".id = '").append(
                     escapeSqlLiteral(activityMetricsColumn.getFromActivityID())).append("'");
            }
            whereStringBuf.append(" and ");
            activityMetricsIndex++;
            whereStringBuf.append(" a").append(activityMetricsIndex);
            whereStringBuf.append(".id = '").append(
                  escapeSqlLiteral(activityMetricsColumn.getToActivityID())).append("'");
         }
      }

      // Add model selection
      whereStringBuf.append(getModelSelectionFragment(" AND ", parameterValues));

      return whereStringBuf.toString();
   }

   /**
    * Should be Overwritten to return false if for some reason the ExpressionBuilder
    * cannot be used.
    *
    * @return
    */
   public boolean canUseExpressionBuilder()
   {
      // Returns true here; subclasses override it to report that the expression builder cannot be
      // used.
      return true;
   }

   public void setWorktimeCalculator(IWorktimeCalculator worktimeCalculator)
   {
      this.worktimeCalculator = worktimeCalculator;
   }

   /*
    * Helper Methods.
    */
   protected static boolean matchValueInSecondsToPattern(Long value, String pattern)
   {
      // "%" matches every value. Otherwise the pattern is "min,max" where an empty or "%" part
      // means no bound: for "60,120" a value of 90 matches and 150 does not; "60," splits to one
      // part, so only values of at least 60 match; "," splits to no parts and matches everything;
      // parts after the second are ignored.
      boolean result;

      if (pattern.trim().equals("%"))
      {
         result = true;
      }
      else
      {
         // A null pattern throws from trim() above, outside the try block, so it reaches the
         // caller.
         String[] bounds = pattern.split(",");

         long minValue = Long.MIN_VALUE;
         long maxValue = Long.MAX_VALUE;

         try
         {
            if (bounds.length == 0)
            {
               minValue = Long.MIN_VALUE;
               maxValue = Long.MAX_VALUE;
            }
            else if (bounds.length == 1)
            {
               bounds[0] = reformatPatternPart(bounds[0], minValue);

               minValue = Math.max(minValue, Long.parseLong(bounds[0]));
               maxValue = Long.MAX_VALUE;
            }
            else if (bounds.length >= 2)
            {
               bounds[0] = reformatPatternPart(bounds[0], minValue);

               bounds[1] = reformatPatternPart(bounds[1], maxValue);

               minValue = Math.max(minValue, Long.parseLong(bounds[0]));
               maxValue = Math.min(maxValue, Long.parseLong(bounds[1]));
            }

            if (value >= minValue && value <= maxValue)
            {
               result = true;
            }
            else
            {
               result = false;
            }
         }
         catch (RuntimeException x)
         {
            // Any runtime failure while parsing or comparing, such as non-numeric bounds or a null
            // value, counts as a match and is only logged.
            result = true;

            log.error(MessageFormat.format("Cannot evaluate pattern: {0}. Returning {1}",
                  new Object[] {pattern, result}));
         }
      }

      return result;
   }

   private static String escapeSqlLiteral(String value)
   {
      // Doubling single quotes keeps a quote inside an ID from ending the SQL literal; null stays
      // null.
      return value == null ? null : value.replace("'", "''");
   }

   private static NumberFormat createNongroupingNumberFormat()
   {
      // Grouping is switched off so a timestamp prints as plain digits such as 1234567 instead of
      // a grouped form like 1,234,567, which would not be valid inside SQL.
      NumberFormat noGroupingFormat = NumberFormat.getInstance();
      noGroupingFormat.setGroupingUsed(false);
      return noGroupingFormat;
   }

   private static String reformatPatternPart(String patternPart, long defaultValue)
   {
      patternPart = patternPart.trim();

      // An empty or "%" bound is replaced by the given extreme value as text, so the caller's
      // Long.parseLong can always read it.
      if (patternPart.length() == 0 || patternPart.equals("%"))
      {
         patternPart = new Long(defaultValue).toString();
      }
      return patternPart;
   }

   private String getPiActiveTimeView(String alias)
   {
      StringBuffer sb = new StringBuffer(300);

      // A configured materialized query table replaces the whole subquery; otherwise the sums are
      // computed inline.
      String mqtName = SqlUtils.getMqtForSubQuery(this, "PiActiveTime");
      if ( !StringUtils.isEmpty(mqtName))
      {
         sb.append(mqtName);
      }
      else
      {
         NumberFormat noGroupingFormat = createNongroupingNumberFormat();
         // An activity history row with untilTimestamp 0 is still open and counts up to the
         // current time: from 1000, until 0 and now 5000 give 4000; a closed row from 1000 until
         // 3000 gives 2000.
         String conditionalDiff = MessageFormat.format("case when {0} = 0 then {1} - {2} else {0} - {2} end",
               new Object[] {
                     aihField("untilTimestamp"),
                     noGroupingFormat.format(new Date().getTime()),
                     aihField("fromTimestamp")});

         sb.append('(');
         // Sums, per process instance, the durations of history rows in state 1 of every instance
         // in its hierarchy, giving one active_time_in_ms row per process instance.
         sb.append("SELECT ").append(pihField("processInstance")).append(", ").append(
               " SUM(").append(conditionalDiff).append(") active_time_in_ms ").append(
               "  FROM ").append(getQualifiedTableName("procinst_hierarchy")).append(
               " ").append("pih").append(" INNER JOIN ").append(
               getQualifiedTableName("act_inst_history")).append(" ").append("aih").append(
               " ON (").append(pihField("subProcessInstance")).append(" = ").append(
               aihField("processInstance")).append(") ").append(" WHERE ").append(
               aihField("state")).append(" = 1").append(" GROUP BY ").append(
               pihField("processInstance"));
         sb.append(')');
      }

      // The alias is padded with spaces on both sides so the caller can append an ON clause
      // directly.
      if ( !StringUtils.isEmpty(alias))
      {
         sb.append(" ").append(alias).append(" ");
      }

      return sb.toString();
   }

   private String getSubPiActiveTimeView(String alias)
   {
      StringBuffer sb = new StringBuffer(300);

      // As with the piat subquery, a configured materialized query table takes the place of the
      // inline select.
      String mqtName = SqlUtils.getMqtForSubQuery(this, "SubPiActiveTime");
      if ( !StringUtils.isEmpty(mqtName))
      {
         sb.append(mqtName);
      }
      else
      {
         sb.append('(');
         // This construct describes all Subprocess-instances that were started
         // with an activity of a scope-process-instance (1st level of subprocess-instances,
         // regardless of the deepness of subprocess hierarchies).
         sb.append("SELECT ").append(" ai.processinstance, ai.OID ai_oid, ").append(
               " pd.ID sub_pd_id, ").append(" pin.OID sub_pi_oid, ").append(
               " pin.STARTTIME sub_pi_starttime, ").append(
               " pin.TERMINATIONTIME sub_pi_termtime, ").append(
               " piat.ACTIVE_TIME_IN_MS sub_active_time_in_ms ").append("FROM ").append(
               getQualifiedTableName("activity_instance ai")).append(
               " INNER JOIN ").append(getQualifiedTableName("process_instance pin")).append(
               " ON (ai.OID = pin.STARTINGACTIVITYINSTANCE) ").append(" INNER JOIN ").append(
               getQualifiedTableName("process_definition pd")).append(
               " ON (pin.PROCESSDEFINITION = pd.OID and pin.MODEL = pd.MODEL) ").append(
               " INNER JOIN ").append(getPiActiveTimeView("piat")).append(
               " ON (pin.OID = piat.PROCESSINSTANCE)");
         sb.append(')');
      }

      if ( !StringUtils.isEmpty(alias))
      {
         sb.append(" ").append(alias).append(" ");
      }

      return sb.toString();
   }

   /**
    * Selects parameters by the table alias in their column id: the part before the first dot must
    * be one of the given aliases.
    */
   private static class IncludeAliasFilterEvaluator implements ParametersFilterEvaluator
   {
      List aliases;

      public IncludeAliasFilterEvaluator(String alias)
      {
         this(new String[] {alias});
      }

      public IncludeAliasFilterEvaluator(String[] aliases)
      {
         this(Arrays.asList(aliases));
      }

      public IncludeAliasFilterEvaluator(List aliases)
      {
         this.aliases = aliases;
      }

      public boolean applyFilter(Parameter parameter)
      {
         // Parameters without a column id never match.
         if (StringUtils.isEmpty(parameter.getColumnID()))
         {
            return false;
         }
         // The column id is split on literal dots; "spiat.sub_pd_id" yields the alias spiat and
         // matches, while an id without a dot never matches.
         Tokenizer tokenizer = new Tokenizer(parameter.getColumnID(), "\\.");
         if (tokenizer.size() == 1)
         {
            return false;
         }
         else
         {
            return aliases.contains(tokenizer.getToken(0));
         }
      }
   }

   /**
    * Keeps exactly the parameters the include evaluator would reject, including those with no
    * alias prefix or no column id.
    */
   private static class ExcludeAliasFilterEvaluator extends IncludeAliasFilterEvaluator
   {
      public ExcludeAliasFilterEvaluator(List aliases)
      {
         super(aliases);
      }

      public ExcludeAliasFilterEvaluator(String alias)
      {
         super(alias);
      }

      public ExcludeAliasFilterEvaluator(String[] aliases)
      {
         super(aliases);
      }

      public boolean applyFilter(Parameter parameter)
      {
         return !super.applyFilter(parameter);
      }
   }
}
