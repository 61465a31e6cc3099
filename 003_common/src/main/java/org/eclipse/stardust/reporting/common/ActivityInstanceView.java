/*
 * Defines the activity-instance report view. The constructor registers the filter parameters,
 * createDefaultFields declares the report columns, getQueryString builds SQL joining activity
 * definitions, process definitions, activity instances and process instances, and
 * evaluateResultSet turns each result row into a report row. The code is held together by
 * positions: parameter indexes 6 to 9, select-list positions 1 to 20 and row indexes 0 to 15 must
 * all agree with the declaration order. getQueryString must run before evaluateResultSet on the
 * same instance, because it sets initLoginData, the authorization context and predicate, and the
 * data mapper. When the view is cumulated, rows pass through a CumulationAspect instead of being
 * returned directly.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;
import org.eclipse.stardust.engine.api.query.ActivityInstanceQuery;
import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.engine.api.query.FilterAndTerm;
import org.eclipse.stardust.engine.api.runtime.QueryService;
import org.eclipse.stardust.engine.core.persistence.FieldRef;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.utils.AbstractAuthorization2Predicate;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.cluster.Data2ClusterMapper;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;
import org.eclipse.stardust.reporting.common.worktime.IWorktimeCalculator;

public class ActivityInstanceView extends View
{
	private static Logger log = LogUtils.getLogger(View.class);

	/**
	 * Must be set through setWorktimeCalculator before evaluateResultSet runs, because it is
	 * dereferenced for every permitted row; left null it causes a NullPointerException there.
	 */
	private IWorktimeCalculator worktimeCalculator;
	
	/**
	 * default constructor
	 */
	public ActivityInstanceView()
	{
		super("ActivityInstance");

		// The aliases pd, pi, ad and ai match the table aliases in getQueryString's from clause,
		// so the qualified names given to the parameters resolve against that query.
		IDbColumn pId = new DbColumn("id", "pd");
		IDbColumn piOid = new DbColumn("oid", "pi");
		IDbColumn piState = new DbColumn("state", "pi");
		IDbColumn aId = new DbColumn("id", "ad");
		IDbColumn aiOid = new DbColumn("oid", "ai");
		IDbColumn aiState = new DbColumn("state", "ai");

		// The order of these calls fixes the parameter indexes. 0 is process ID, 1 is process
		// instance OID, 2 is process instance state, 3 is activity ID, 4 is activity instance OID,
		// 5 is activity state, 6 is start date, 7 is end date, 8 is ModelID and 9 is ModelOID.
		// getStartEnd and the model getters read by these positions.
		addParameter(ReportingCommon_Messages.ColumnProcessDefinitionID, String.class, false,
				Parameter.STRING_DEFAULT_VALUE, pId.getQualifiedName());
		addParameter(ReportingCommon_Messages.ColumnProcessInstanceOid, Long.class, false,
				Parameter.STRING_DEFAULT_VALUE, piOid.getQualifiedName());
		// Both state parameters default to "2", the same activity state code that
		// evaluateResultSet treats as completed.
		addParameter(ReportingCommon_Messages.ColumnProcessInstanceState, Integer.class, false,"2",
				piState.getQualifiedName());
		addParameter(ReportingCommon_Messages.ColumnActivityID, String.class, false,Parameter.STRING_DEFAULT_VALUE,
				aId.getQualifiedName());
		addParameter(ReportingCommon_Messages.ColumnActivityInstanceOID, Long.class, false,
				Parameter.STRING_DEFAULT_VALUE, aiOid.getQualifiedName());
		addParameter(ReportingCommon_Messages.ColumnActivityInstanceState, Integer.class, false, "2",
				aiState.getQualifiedName());
		// The default dates come from a ReportingTimestampRange made when the view is constructed.
		// They have no column attached and are applied instead by getStartEnd as a range on the
		// activity start time.
		ReportingTimestampRange timestampRange = new ReportingTimestampRange();
		addParameter(ReportingCommon_Messages.ColumnStartDate, Timestamp.class, false, timestampRange.getSqlStartTimestamp()
				.toString(), null);
		addParameter(ReportingCommon_Messages.ColumnEndDate, Timestamp.class, false, timestampRange.getSqlEndTimestamp()
				.toString(), null);
		addParameter("ModelID", String.class, false, Parameter.STRING_DEFAULT_VALUE, null);
		addParameter("ModelOID", String.class, false, Parameter.STRING_DEFAULT_VALUE, null);
	}

	@Override
	protected String getModelIdParameter(Object[] parameters)
	{
		// Index 8 is the ModelID parameter, so the parameters array must follow the constructor's
		// order.
		return (String) parameters[8];
	}

	@Override
	protected String getModelOidParameter(Object[] parameters)
	{
		return (String) parameters[9];
	}
	
	@Override
	protected void createDefaultFields()
	{
		// Shared and uncumulated columns together give the row indexes written in
		// evaluateResultSet. 0 to 6 are model, activity and process fields, 7 OID, 8 State, 9
		// process instance OID, 10 worklist performer, 11 user performer, 12 start, 13 end, 14
		// duration and 15 worktime. In the cumulated layout, IntervalTimestamp and Volume follow
		// the seven shared columns at 7 and 8.
		addGroupColumn(createPredefinedColumn("Model", ReportingCommon_Messages.ColumnModel, String.class, false, new DbColumnRef("id",
				"model", "m")));
		addGroupColumn(createPredefinedColumn("ID", ReportingCommon_Messages.ColumnId, String.class, false, new DbColumnRef("id", "activity", "activity")));
		addGroupColumn(createPredefinedColumn("Name", ReportingCommon_Messages.ColumnName, String.class, false, new DbColumnRef("name", "activity",
				"activity")));
		addGroupColumn(createPredefinedColumn("Description", ReportingCommon_Messages.ColumnDescription, String.class, false, new DbColumnRef(
				"description", "activity", "activity")));
		addGroupColumn(createPredefinedColumn("ProcessID", ReportingCommon_Messages.ColumnProcessId, String.class, false, new DbColumnRef("id",
				"process_definition", "process_definition")));
		addGroupColumn(createPredefinedColumn("ProcessName", ReportingCommon_Messages.ColumnProcessName, String.class, false, new DbColumnRef("name",
				"process_definition", "process_definition")));
		addGroupColumn(createPredefinedColumn("ProcessDescription", ReportingCommon_Messages.ColumnProcessDescription, String.class, false, new DbColumnRef(
				"description", "process_definition", "process_definition")));
		addGroupColumnCumulated(createPredefinedColumn("IntervalTimestamp",
				ReportingCommon_Messages.ColumnIntervalTimestamp, Timestamp.class, false));
		addGroupColumnCumulated(createPredefinedColumn("Volume", ReportingCommon_Messages.ColumnVolume, Integer.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("OID", ReportingCommon_Messages.ColumnOid, Long.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("State", ReportingCommon_Messages.ColumnState, Integer.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("ProcessInstanceOID", ReportingCommon_Messages.ColumnProcessInstanceOid, Long.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("WorklistPerformerOID", ReportingCommon_Messages.ColumnWorkListPerformerOID,
				Long.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("UserPerformerOID", ReportingCommon_Messages.ColumnUserPerformerOID, Long.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("StartTimestamp", ReportingCommon_Messages.ColumnStartTimeStamp, Timestamp.class, false));
		addGroupColumnUncumulated(createPredefinedColumn("EndTimestamp", ReportingCommon_Messages.ColumnEndTimeStamp, Timestamp.class, false));
		addGroupColumn(createPredefinedColumn("ActivityDuration",ReportingCommon_Messages.ColumnActivittyDuration, Long.class, true));
		addGroupColumn(createPredefinedColumn("ActivityWorktime",ReportingCommon_Messages.ColumnActivittyWorktime, Long.class, true));
	}

	protected Pair<Long, Long> getStartEnd(Object[] parameters)
	{
		// Parameters 6 and 7 are the start and end date strings. ViewUtils turns them into a pair
		// of longs that getQueryString compares against the activity instance start time.
		String startDateParam = (String) parameters[6];
		String endDateParam = (String) parameters[7];
		return ViewUtils.getStartAndEnd(startDateParam, endDateParam);
	}

	@Override
	protected int getUncumulatedTimestampColumnIndex()
	{
		// 12 is the StartTimestamp slot of an uncumulated row.
		return 12;
	}

	@Override
	protected int getCumulatedTimestampColumnIndex()
	{
		// 7 and 8 are the IntervalTimestamp and Volume slots of a cumulated row.
		return 7;
	}

	@Override
	protected int getCumulatedVolumeColumnIndex()
	{
		return 8;
	}

	public IWorktimeCalculator getWorktimeCalculator()
	{
		return worktimeCalculator;
	}

	public void setWorktimeCalculator(IWorktimeCalculator worktimeCalculator)
	{
		this.worktimeCalculator = worktimeCalculator;
	}
	
	/**
	 * @return the symbolic name to use for loading the report design
	 */
	@Override
	public String getReportType()
	{
		// Matches the name passed to the superclass constructor.
		return "ActivityInstance";
	}

	/**
	 * @return true for views that can be cumulated
	 */
	@Override
	public boolean canBeCumulated()
	{
		return true;
	}
	
	/**
	 * @param allDeployedModels
	 * @param parameters
	 * @return a query string which delivers the rows to be displayed in the report
	 */
	@Override
	public String getQueryString(List<IModel> allDeployedModels, Object[] parameters) throws ProcessDatabaseQueryException
	{
		// Stays empty unless login data could be initialised; then no data mapper is built and no
		// extra select or join fragments are added.
		List<IDataPrefetchColumn> dataPrefetchColumns = new ArrayList<IDataPrefetchColumn>();
		// Stored in a field because evaluateResultSet reads it to decide whether each row gets a
		// permission check.
		initLoginData = initLoginData();
		if (initLoginData)
		{
			authorizationContext = AuthorizationContext.create(QueryService.class, "getAllActivityInstances",
					new Class[] {ActivityInstanceQuery.class});
			// The predicate adds its prefetch hints to an otherwise empty query. The loop below
			// harvests only the DataPrefetchHint parts and skips all other filter parts.
			authPredicate = new AbstractAuthorization2Predicate(authorizationContext){};
			ActivityInstanceQuery activityInstanceQuery = ActivityInstanceQuery.findAll();
			authPredicate.addPrefetchDataHints(activityInstanceQuery);
			// add all prefetch columns
			FilterAndTerm filters = activityInstanceQuery.getFilter();
			for (Object filter : filters.getParts())
			{
				if (filter instanceof DataPrefetchHint)
				{
					DataPrefetchHint dataPrefetchHint = (DataPrefetchHint) filter;
					// A hint that carries an attribute name becomes a structured-data column
					// backed by a StructDataDescriptor; a hint without one becomes a plain
					// DataPrefetchColumn.
					if (StringUtils.isNotEmpty(dataPrefetchHint.getAttributeName()))
					{
						StructDataPrefetchColumn dataColumn = new StructDataPrefetchColumn(this, null, null,
								String.class, dataPrefetchHint.getAttributeName());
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
			authPredicate.setSelectionExtension(-2 * dataPrefetchColumns.size(), fieldRefs);
		}
		if (!dataPrefetchColumns.isEmpty())
		{
			try
			{
				// The view's own data columns and the prefetch columns are resolved together, so
				// the join information covers both. A SQLException is logged and rethrown as
				// ProcessDatabaseQueryException.
				List<IDataColumn> dataColumns = new ArrayList<IDataColumn>(ViewUtils.getDataColumns(this));
				dataColumns.addAll(dataPrefetchColumns);
				Map<IDataColumn, List<DataInfo>> dataInfos = getDataInfos(dataColumns);
				Map<IDataColumn, List<DataJoinInfo>> joinInfoMap = SqlUtils.getJoinInfo(
						allDeployedModels, dataColumns, dataInfos);
				dataMapper = new Data2ClusterMapper(this, dataPrefetchColumns, parameters, true, joinInfoMap);
			}
			catch (SQLException e)
			{
				log.error(e.getMessage(), e);
				throw new ProcessDatabaseQueryException(e);
			}
		}
		DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
		// The select list has 20 columns, read by 1-based position in evaluateResultSet. 1 is
		// model id, 2 model oid, 3 activity id, 4 activity oid, 5 and 6 activity name and
		// description, 7 to 9 process id, name and description, 10 instance oid, 11 state, 12 to
		// 14 performers, 15 process instance oid, 16 start time, 17 last modification, 18
		// department, 19 process instance and 20 scope process instance. Prefetch fragments follow
		// after position 20.
		String selectList = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("id", "m"), new DbColumn("model", "ad"), new DbColumn("id", "ad"), new DbColumn("oid", "ad"),
				new DbColumn("name", "ad"), new DbColumn("description", "ad"), new DbColumn("id", "pd"),
				new DbColumn("name", "pd"), new DbColumn("description", "pd"), new DbColumn("oid", "ai"),
				new DbColumn("state", "ai"), new DbColumn("currentPerformer", "ai"), new DbColumn("currentUserPerformer", "ai"),
				new DbColumn("performedBy", "ai"), new DbColumn("oid", "pi"), new DbColumn("startTime", "ai"),
				new DbColumn("lastModificationTime", "ai"), new DbColumn("currentDepartment", "ai"), new DbColumn("processInstance", "ai"), new DbColumn("scopeProcessInstance", "pi")
		});
		StringBuffer buffer = new StringBuffer(500);
		buffer.append("select ").append(selectList);
		// dataMapper is non-null here whenever the list is non-empty, because it was built in the
		// block above.
		for (IDataPrefetchColumn dataColumn : dataPrefetchColumns)
		{
			String selectFragment = dataMapper.getSelectFragment(dataColumn);
			buffer.append(", ").append(selectFragment);
		}
		// Querying starts from activity definitions limited to the current partition.
		buffer.append(" from ").append(getCurrentPartitionSqlFragment(getQualifiedTableName("activity"), "ad"));
		String onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("processDefinition", "ad"), new DbColumn("oid", "pd")
		}, " = ");
		String onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("model", "ad"), new DbColumn("model", "pd")
		}, " = ");
		// Each join matches the oid link and also the model column, so definitions are paired only
		// within the same model.
		buffer.append(" inner join ").append(getQualifiedTableName("process_definition")).append(' ').append("pd")
				.append(DbUtils.getAndOnFragment(onFrag1, onFrag2));
		onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("oid", "ad"), new DbColumn("activity", "ai")
		}, " = ");
		onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("model", "ad"), new DbColumn("model", "ai")
		}, " = ");
		buffer.append(" inner join ").append(getQualifiedTableName("activity_instance")).append(' ').append("ai")
				.append(DbUtils.getAndOnFragment(onFrag1, onFrag2));
		onFrag1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("oid", "pd"), new DbColumn("processDefinition", "pi")
		}, " = ");
		onFrag2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("model", "pd"), new DbColumn("model", "pi")
		}, " = ");
		// The third condition ties each activity instance to its own process instance, in addition
		// to the definition and model match.
		String onFrag3 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				new DbColumn("processInstance", "ai"), new DbColumn("oid", "pi")
		}, " = ");
		buffer.append(" inner join ").append(getQualifiedTableName("process_instance")).append(' ').append("pi")
				.append(DbUtils.getAndOnFragment(onFrag1, onFrag2, onFrag3));
		// Only prefetch columns that are DataColumn instances get an ANSI join fragment, and a
		// null fragment adds nothing.
		for (IDataPrefetchColumn groupColumn : dataPrefetchColumns)
		{
			if (groupColumn instanceof DataColumn)
			{
				DataColumn dataColumn = (DataColumn)groupColumn;
				String ansiJoinFragment = dataMapper.getAnsiJoinFragment(dataColumn);
				buffer.append(ansiJoinFragment == null ? "" : ansiJoinFragment);
			}
		}
		// Cluster joins are appended only when the mapper found a cluster configuration.
		if (dataMapper != null && dataMapper.foundClusterConfig())
		{
			List<String> clusterJoins = dataMapper.getClusterJoins();
			for (String clusterJoin : clusterJoins)
			{
				buffer.append(clusterJoin);
			}
		}
		
		buffer.append(" where ");
		// append start time filter
		String startTime = aiField("startTime");
		Pair<Long, Long> startEnd = getStartEnd(parameters);
		// Both bounds are inclusive. For example, a pair of (1000, 5000) yields "startTime >= 1000
		// and startTime <= 5000".
		buffer.append(' ').append(startTime).append(" >= ").append(startEnd.getFirst());
		buffer.append(" and ").append(startTime).append(" <= ").append(startEnd.getSecond());
		// append parameter filters
		String parameterFilters = getParameterFilters(parameters);
		// The result is appended directly after the time range, so it has to begin with its own
		// connector.
		if (!StringUtils.isEmpty(parameterFilters))
		{
			buffer.append(parameterFilters);
		}

		buffer.append(getModelSelectionFragment(" AND ", parameters));

		// Rows arrive ordered by activity start time.
		buffer.append(" order by ").append(startTime);
		return buffer.toString();
	}

	/**
	 * @param resultSet
	 * @return a 2 dimensional array which represents the rows for the report
	 */
	@Override
	public Object[][] evaluateResultSet(List<IModel> allDeployedModels, ResultSet resultSet, Object[] parameterValues)
	{
		LogUtils.enterInternal(log, "evaluateResultSet()");
		
		// Localizer is built per call from the deployed models and is used to translate names and
		// descriptions.
		Localizer localizer = new Localizer(allDeployedModels);

		// Stays true when no login data was initialised, so every row passes; otherwise it is
		// recomputed for each row.
		boolean canFetchActivity = true;
		try
		{
			Pair<Long, Long> startEnd = getStartEnd(parameterValues);
			long startTime = startEnd.getFirst();
			long endTime = startEnd.getSecond();

			List rows = new ArrayList();
			ICumulationAspect cumulationAspect = null;
			if (isCumulated())
			{
				// The aggregation window uses the same start and end as the SQL time filter.
				cumulationAspect = new CumulationAspect(this, startTime, endTime);
			}
			while (resultSet.next())
			{
				String modelId = resultSet.getString(1);
				long modelOid = resultSet.getLong(2);
				long activityRtOid = resultSet.getLong(4);
				long currentPerformer = resultSet.getLong(12);
				long currentUserPerformer = resultSet.getLong(13);
				final long department = resultSet.getLong(18);
				long scopeProcessInstanceOid = resultSet.getLong(20);
				if (initLoginData)
				{
					// Lets the predicate read the current row's prefetched values before the
					// context is filled with the row's scope process instance, activity oid, model
					// oid, performers and department.
					authPredicate.accept(resultSet);
					authorizationContext.setActivityDataWithScopePi(scopeProcessInstanceOid, activityRtOid, modelOid,
							currentPerformer, currentUserPerformer, department);
					canFetchActivity = Authorization2.hasPermission(authorizationContext);
				}
				if (canFetchActivity)
				{
					// Sized to the uncumulated column count even when cumulating, because the
					// cumulation aspect consumes uncumulated rows.
					Object[] row = new Object[getLeafColumnsUncumulated().size()];
					String activityId = resultSet.getString(3);
					String activityName = resultSet.getString(5);
					String activityDescription = resultSet.getString(6);
					String processId = resultSet.getString(7);
					String processName = resultSet.getString(8);
					String processDescription = resultSet.getString(9);

					activityName = localizer.localizeActivityName(modelOid, processId, activityId, activityName);
					activityDescription = localizer.localizeActivityDescription(modelOid, processId, activityId,
							activityDescription);
					processName = localizer.localizeProcessName(modelOid, processId, processName);
					processDescription = localizer.localizeProcessDescription(modelOid, processId, processDescription);

					row[0] = modelId;
					row[1] = activityId;
					row[2] = activityName;
					row[3] = activityDescription;
					row[4] = processId;
					row[5] = processName;
					row[6] = processDescription;
					row[7] = new Long(resultSet.getLong(10)); // OID
					row[8] = new Integer(resultSet.getInt(11)); // State
					row[9] = new Long(resultSet.getLong(15)); // processinstanceOid

					row[10] = new Long(resultSet.getLong(12)); // currentPerformer
					// State 2 is handled as completed, so the user column takes performedBy (14)
					// instead of currentUserPerformer (13).
					if (resultSet.getInt(11) == 2)
					{
						// completed activities are bound to the user performer
						row[11] = new Long(resultSet.getLong(14)); // performedBy
					}
					else
					{
						row[11] = new Long(resultSet.getLong(13)); // currentUserPerformer
					}

					row[12] = new Timestamp(resultSet.getLong(16)); // startTS

					// A last modification time of 0 is handled as still running. The end stays
					// null, and duration and worktime run up to the current time. With a start of
					// 10,000 and a modification of 70,000 ms, duration is (70000 - 10000) / 1000 =
					// 60 seconds, truncated by integer division.
					if (resultSet.getLong(17) == 0)
					{
						row[13] = null; // endTS
						row[14] = new Long((System.currentTimeMillis() - resultSet.getLong(16)) / 1000);
						row[15] = new Long(getWorktimeCalculator().calculateWorktime(new java.sql.Date(resultSet.getLong(16)),
								new java.sql.Date(System.currentTimeMillis()),null));
					}
					else
					{
						row[13] = new Timestamp(resultSet.getLong(17)); // endTS
						row[14] = new Long((resultSet.getLong(17) - resultSet.getLong(16)) / 1000);
						row[15] = new Long(getWorktimeCalculator().calculateWorktime(
								new java.sql.Date(resultSet.getLong(16)), new java.sql.Date(resultSet.getLong(17)),null));
					}

					// Indexes from 16 on are added columns. Only ModelPropertyColumn instances are
					// filled, by resolving model, process definition and activity from columns 2,
					// 7 and 3 and then reading the activity attribute; a missing attribute gives
					// "". Other column kinds stay null.
					for (int n = 16; n < getLeafColumnsUncumulated().size(); n++)
					{
						Column column = (Column) getLeafColumnsUncumulated().get(n);
						if (column instanceof ModelPropertyColumn)
						{
							ModelPropertyColumn modelPropertyColumn = (ModelPropertyColumn) column;
							IModel model = findModelByOID(allDeployedModels, resultSet.getInt(2));
							IProcessDefinition processDefinition = model.findProcessDefinition(resultSet.getString(7));
							IActivity activity = processDefinition.findActivity(resultSet.getString(3));
							Object pdAttribute = activity.getAttribute(modelPropertyColumn.getPropertyFullName());
							if (pdAttribute != null)
							{
								row[n] = pdAttribute.toString();
							}
							else
							{
								row[n] = "";
							}
						}
						if (log.isDebugEnabled())
						{
							log.debug("Adding user defined column " + n + " = " + row[n]);
						}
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
			// Cumulated rows replace the empty list only after every row has been processed.
			if (isCumulated())
			{
				rows = cumulationAspect.getCumulatedRows();
			}
			LogUtils.exitInternal(log, "evaluateResultSet()");
			return convertRowsToRowSet(rows);
		}
		catch (SQLException e)
		{
			// SQLException is wrapped unchecked, and in that case the exit trace is not logged.
			throw new RuntimeException(e);
		}
	}
}
