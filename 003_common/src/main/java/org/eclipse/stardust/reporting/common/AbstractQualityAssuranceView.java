/*
 * Builds the SQL for quality-assurance reports over activity instances. prepareStructure assembles
 * a QaSqlStructure that reads from activity_instance, inner-joins activity, process_instance and
 * process_definition on matching oid and model columns, and outer-joins workflowuser. It then
 * filters by the report's date range and by the optional user, process, activity and model
 * parameters. getQueryString hands that structure to an authorization manager and renders it as a
 * string. prepareStructure must run before the manager's prepare call, because it stores the
 * activity instance and process instance tables in fields that getQueryString passes on.
 */
package org.eclipse.stardust.reporting.common;

import com.ibm.icu.util.StringTokenizer;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.common.Pair;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.beans.security.AuthorizationManager;
import org.eclipse.stardust.reporting.common.beans.security.AuthorizationManagerFactory;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.CompareOperator;
import org.eclipse.stardust.reporting.common.utils.sql.ComplexCondition;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;
import org.eclipse.stardust.reporting.common.utils.sql.InnerJoinExpression;
import org.eclipse.stardust.reporting.common.utils.sql.LogicalOperator;
import org.eclipse.stardust.reporting.common.utils.sql.OuterJoinExpression;
import org.eclipse.stardust.reporting.common.utils.sql.SortExpression;
import org.eclipse.stardust.reporting.common.utils.sql.SqlStructure;
import org.eclipse.stardust.reporting.common.utils.sql.WhereExpression;

public abstract class AbstractQualityAssuranceView extends View
{

   /**
    * Reference to the Authorization Manager, depending on the user access level.
    */
   protected AuthorizationManager authorizationManager;

   /**
    * Reassigned by every prepareStructure call and read afterwards by getQueryString, so they hold
    * the tables of the most recently built structure; they stay null until the first call.
    */
   private DbTable processInstanceTable;
   private DbTable activityInstanceTable;

   /**
    * Registers six parameters in a fixed order, and the getters below read them by position 0 to
    * 5, so adding or reordering a parameter here means shifting those indexes as well.
    */
   public AbstractQualityAssuranceView(String id)
   {
      super(id);

      // The two date parameters default to the range of a fresh ReportingTimestampRange, stored as
      // the text form of its SQL timestamps.
      View.ReportingTimestampRange timestampRange = new View.ReportingTimestampRange();

      addParameter("StartDate", Timestamp.class, false, //$NON-NLS-1$
            timestampRange.getSqlStartTimestamp().toString(), null);
      addParameter("EndDate", Timestamp.class, false, //$NON-NLS-1$
            timestampRange.getSqlEndTimestamp().toString(), null);
      // These default to Parameter.STRING_DEFAULT_VALUE and only become filters when
      // prepareStructure finds them set through ViewUtils.
      addParameter("UserAccounts", String.class, false, //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);
      addParameter("ProcessId", String.class, false, //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);
      addParameter("ActivityId", String.class, false, //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);
      addParameter("ModelOID", String.class, false, //$NON-NLS-1$	      
            Parameter.STRING_DEFAULT_VALUE, null);
   }

   /**
    * Each call creates new table objects, so repeated calls never share tables or expressions with
    * an earlier structure.
    */
   protected QaSqlStructure prepareStructure(Object[] parameters) throws SQLException
   {
      activityInstanceTable = new DbTable(getDefaultSchemaName(), "activity_instance", //$NON-NLS-1$
            "ai"); //$NON-NLS-1$

      DbTable activityTable = new DbTable(getDefaultSchemaName(), "activity", "a"); //$NON-NLS-1$ //$NON-NLS-2$

      processInstanceTable = new DbTable(getDefaultSchemaName(), "process_instance", //$NON-NLS-1$
            "pi"); //$NON-NLS-1$

      DbTable processDefinitionTable = new DbTable(getDefaultSchemaName(), "process_definition", //$NON-NLS-1$
            "p"); //$NON-NLS-1$

      DbTable workflowUserTable = new DbTable(getDefaultSchemaName(), "workflowuser", "u"); //$NON-NLS-1$ //$NON-NLS-2$

      // here we start with the lists of columns from all tables

      DbColumn aiStartTimeColumn = activityInstanceTable.getColumn("startTime"); //$NON-NLS-1$
      DbColumn activityIdColumn = activityTable.getColumn("id"); //$NON-NLS-1$
      DbColumn processDefIdColumn = processDefinitionTable.getColumn("id"); //$NON-NLS-1$      
      DbColumn modelOidColumn = activityInstanceTable.getColumn("model"); //$NON-NLS-1$
      DbColumn activityInstanceStateColumn = activityInstanceTable.getColumn("state"); //$NON-NLS-1$

      // the oid columns are required for linking with the corresponding
      // activityinstance columns

      DbColumn activityOidColumn = activityTable.getColumn("oid"); //$NON-NLS-1$
      DbColumn processInstanceOidColumn = processInstanceTable.getColumn("oid"); //$NON-NLS-1$

      DbColumn userAccountColumn = workflowUserTable.getColumn("account"); //$NON-NLS-1$
      DbColumn workflowUserOidColumn = workflowUserTable.getColumn("oid"); //$NON-NLS-1$

      // additional columns for left (outer) join between activity instance and workflow
      // user
      DbColumn currentUserPerformerColumn = activityInstanceTable.getColumn("currentUserPerformer"); //$NON-NLS-1$
      DbColumn performedByColumn = activityInstanceTable.getColumn("performedBy"); //$NON-NLS-1$      

      // here we construct the outer join between activityinstance and
      // workflowUser
      OuterJoinExpression workflowUserJoinFragment = DbUtils.getOuterJoin(
            workflowUserTable, currentUserPerformerColumn, workflowUserOidColumn);
      // The OR lets a user row match either as the current performer or as the one who performed
      // the instance; if the two columns name different users, one activity instance can appear
      // once per matching user.
      workflowUserJoinFragment.OR(performedByColumn, CompareOperator.EQUALS,
            workflowUserOidColumn);

      // join activity instance with activity table

      DbColumn aiActivityColumn = activityInstanceTable.getColumn("activity"); //$NON-NLS-1$
      DbColumn activityModelColumn = activityTable.getColumn("model"); //$NON-NLS-1$

      InnerJoinExpression activityTableJoinFragment = DbUtils.getInnerJoin(
            activityTable, activityOidColumn, aiActivityColumn);
      // Each inner join also requires the joined row's model column to equal the activity
      // instance's model column, so activity and process instance rows are only matched within the
      // activity instance's own model.
      activityTableJoinFragment.AND(activityModelColumn, CompareOperator.EQUALS,
            modelOidColumn);

      // join activity instance with process instance table

      DbColumn aiProcessInstanceColumn = activityInstanceTable.getColumn("processInstance"); //$NON-NLS-1$
      DbColumn processInstanceModelColumn = processInstanceTable.getColumn("model"); //$NON-NLS-1$

      InnerJoinExpression processInstanceJoinFragment = DbUtils.getInnerJoin(
            processInstanceTable, aiProcessInstanceColumn, processInstanceOidColumn);
      processInstanceJoinFragment.AND(processInstanceModelColumn,
            CompareOperator.EQUALS, modelOidColumn);

      // join process instance with process definition table

      DbColumn processInstanceProcessDefinitionColumn = processInstanceTable.getColumn("processDefinition"); //$NON-NLS-1$

      DbColumn processDefinitionTableOidColumn = processDefinitionTable.getColumn("oid"); //$NON-NLS-1$      
      DbColumn processDefinitionTableModelColumn = processDefinitionTable.getColumn("model"); //$NON-NLS-1$      

      // The process definition is reached through the process instance rather than the activity
      // instance, and is again tied to the activity instance's model.
      InnerJoinExpression processDefinitionJoinFragment = DbUtils.getInnerJoin(
            processDefinitionTable, processInstanceProcessDefinitionColumn,
            processDefinitionTableOidColumn);
      processDefinitionJoinFragment.AND(processDefinitionTableModelColumn,
            CompareOperator.EQUALS, modelOidColumn);      

      // start - end date of entire report
      Pair<Long, Long> startEnd = getStartEnd(parameters);
      // The pair is unboxed into primitives here, so both values must be present.
      long start = startEnd.getFirst();
      long end = startEnd.getSecond();

      // perform the "where" part of the query
      // already AND-ed default conditions

      WhereExpression whereExpression = new WhereExpression();

      // only the start timestamp of the activity instance is compared against
      // the reporting interval
      whereExpression.AND(aiStartTimeColumn, CompareOperator.GREATER_OR_EQUALS, start);
      // Both bounds are inclusive: an instance that started exactly at start or exactly at end is
      // included.
      whereExpression.AND(aiStartTimeColumn, CompareOperator.SMALLER_OR_EQUALS, end);

      // if we have specific user accounts (from the parameter), we construct some OR-ed
      // conditions

      List<String> userAccounts = getUserAccounts(parameters);
      // getUserAccounts returns an empty list when the parameter is unset, and then no user
      // condition is added at all.
      if ( !userAccounts.isEmpty())
      {
         ComplexCondition complexCondition = null;

         for (String userAccount : userAccounts)
         {
            String predicate = DbUtils.buildPredicate(userAccountColumn,
                  CompareOperator.EQUALS, userAccount);
            if (complexCondition == null)
            {
               // The first account opens one combined condition with AND, and each further account
               // joins it with OR, so all account predicates enter the where expression as a
               // single condition. For "u1;u2", the first pass creates the condition from the u1
               // predicate and the second adds the u2 predicate with OR.
               complexCondition = new ComplexCondition(LogicalOperator.AND, predicate);
            } else
            {
               complexCondition.addSubCondition(LogicalOperator.OR, predicate);
            }
         }

         whereExpression.addCondition(complexCondition);
      }

      // in case we have a parameter of process id, add this in the where part too.
      String processId = getProcessIdParameter(parameters);
      // Process and activity filters compare definition ids, not oids, so without the model filter
      // below they match that id in every model.
      if (ViewUtils.isParameterSet(processId))
      {
         whereExpression.AND(processDefIdColumn, CompareOperator.EQUALS, processId);
      }

      // in case we have a parameter of activity id, add this in the where part too.
      String activityId = getActivityIdParameter(parameters);
      if (ViewUtils.isParameterSet(activityId))
      {
         whereExpression.AND(activityIdColumn, CompareOperator.EQUALS, activityId);
      }

      // in case we have a parameter of model oid, add this in the where part too.
      String modelOidParam = getModelOidParameter(parameters);
      // A result of -1 adds no model condition, so instances of all models qualify.
      long modelOid = ViewUtils.determineModelOid(modelOidParam, null);
      if (modelOid != -1)
      {
         whereExpression.AND(modelOidColumn, CompareOperator.EQUALS, modelOid);      
      }
      
      SortExpression sortExpression = new SortExpression();
      sortExpression.addColumnToSort(aiStartTimeColumn);

      // The structure keeps the tables and key columns next to its expressions so that code
      // receiving it later can refer to them without rebuilding them.
      QaSqlStructure structure = new QaSqlStructure(getPartitionInfo(),
            getDefaultSchemaName());
      structure.setActivityIdColumn(activityIdColumn);
      structure.setModelOidColumn(modelOidColumn);
      structure.setProcessDefinitionIdColumn(processDefIdColumn);
      structure.setActivityTable(activityTable);
      structure.setProcessDefinitionTable(processDefinitionTable);
      structure.setProcessInstanceTable(processInstanceTable);
      structure.setActivityInstanceStateColumn(activityInstanceStateColumn);

      // The activity instance table drives the query; the other tables are attached through the
      // join expressions added below.
      structure.setFromTable(activityInstanceTable);
      structure.addExpressions(activityTableJoinFragment);
      structure.addExpressions(processInstanceJoinFragment);
      structure.addExpressions(processDefinitionJoinFragment);
      structure.addExpressions(workflowUserJoinFragment);
      structure.addExpressions(whereExpression);
      structure.addExpressions(sortExpression);

      return structure;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.View#getQueryString(java.util.List,
    *      java.lang.Object[])
    */
   @Override
   public String getQueryString(List<IModel> allDeployedModels, Object[] parameters)
         throws ProcessDatabaseQueryException
   {
      try
      {
         SqlStructure structure = prepareStructure(parameters);
         // A new manager is obtained on every call and kept in the protected field, so subclasses
         // see the one from the latest query.
         authorizationManager = AuthorizationManagerFactory.getInstance(
               AuthorizationManagerFactory.AuthorizationType.READ_ACTIVITY_INSTANCE_DATA, this);

         // extends the join of the activity instance to a join with the data columns and
         // the data cluster columns if necessary
         List<IDataPrefetchColumn> dataPrefetchColumns = authorizationManager.getDataPrefetchColumns();
         // The map pairs each prefetch column the manager asks for with its data infos, and
         // prepare receives it together with the two tables stored by prepareStructure.
         Map<IDataColumn, List<DataInfo>> dataInfos = getDataInfos(dataPrefetchColumns);

         authorizationManager.prepare(this, structure, processInstanceTable,
               activityInstanceTable, dataInfos);

         // Rendering happens only after prepare, so whatever the manager added to the structure
         // becomes part of the query.
         return structure.toString();

      } catch (SQLException e)
      {
         // Any SQLException raised while building or preparing the structure is wrapped in the
         // declared ProcessDatabaseQueryException.
         throw new ProcessDatabaseQueryException(e);
      }

   }

   /**
    * Retrieves the start and end parameters as longs from the passed in parameter array.
    */
   protected Pair<Long, Long> getStartEnd(Object[] parameters)
   {
      // The date values are cast to String although they are registered with Timestamp.class, so
      // callers must pass their text form; ViewUtils.getStartAndEnd converts them to longs.
      String startDateParam = (String) parameters[0];
      String endDateParam = (String) parameters[1];

      return ViewUtils.getStartAndEnd(startDateParam, endDateParam);
   }

   protected String getUserAccountsParameter(Object[] parameters)
   {
      // Returns the raw semicolon-separated account list; getUserAccounts splits it.
      return (String) parameters[2];
   }

   protected String getProcessIdParameter(Object[] parameters)
   {
      return (String) parameters[3];
   }

   protected String getActivityIdParameter(Object[] parameters)
   {
      return (String) parameters[4];
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.View#getModelOidParameter(java.lang.Object[])
    */
   @Override
   protected String getModelOidParameter(Object[] parameters)
   {
      return (String) parameters[5];
   }

   /**
    * This is an inner, non-static class, so it can only be created through an instance of this
    * view. Besides the SqlStructure state, it carries the tables and columns that prepareStructure
    * builds.
    */
   public class QaSqlStructure extends SqlStructure
   {

      DbColumn activityIdColumn;
      DbColumn processDefinitionIdColumn;
      DbColumn modelOidColumn;
      DbColumn activityInstanceStateColumn;
      DbTable activityTable;
      DbTable processInstanceTable;
      DbTable processDefinitionTable;

      public QaSqlStructure(PartitionInfo partitionInfo, String schemaName)
      {
         super(partitionInfo, schemaName);
      }

      public DbColumn getActivityIdColumn()
      {
         return activityIdColumn;
      }

      public void setActivityIdColumn(DbColumn activityIdColumn)
      {
         this.activityIdColumn = activityIdColumn;
      }

      public DbColumn getProcessDefinitionIdColumn()
      {
         return processDefinitionIdColumn;
      }

      public void setProcessDefinitionIdColumn(DbColumn processDefinitionIdColumn)
      {
         this.processDefinitionIdColumn = processDefinitionIdColumn;
      }

      public DbColumn getModelOidColumn()
      {
         return modelOidColumn;
      }

      public void setModelOidColumn(DbColumn modelOidColumn)
      {
         this.modelOidColumn = modelOidColumn;
      }

      public DbTable getActivityTable()
      {
         return activityTable;
      }

      public void setActivityTable(DbTable activityTable)
      {
         this.activityTable = activityTable;
      }

      public DbTable getProcessInstanceTable()
      {
         return processInstanceTable;
      }

      public void setProcessInstanceTable(DbTable processInstanceTable)
      {
         this.processInstanceTable = processInstanceTable;
      }

      public DbTable getProcessDefinitionTable()
      {
         return processDefinitionTable;
      }

      public void setProcessDefinitionTable(DbTable processDefinitionTable)
      {
         this.processDefinitionTable = processDefinitionTable;
      }

      public DbColumn getActivityInstanceStateColumn()
      {
         return activityInstanceStateColumn;
      }

      public void setActivityInstanceStateColumn(DbColumn activityInstanceStateColumn)
      {
         this.activityInstanceStateColumn = activityInstanceStateColumn;
      }
   }

   /**
    * Retrieves the semicolon separated user accounts from the passed in parameter array.
    */
   private List<String> getUserAccounts(Object[] parameters)
   {
      // Never returns null: an unset parameter yields an empty list. Tokens are split on
      // semicolons only, so surrounding spaces stay part of an account; "u1;u2" gives [u1, u2].
      List<String> userAccounts = new ArrayList<String>();

      String userAccountsParameter = getUserAccountsParameter(parameters);
      if (ViewUtils.isParameterSet(userAccountsParameter))
      {
         StringTokenizer st = new StringTokenizer(userAccountsParameter, ";"); //$NON-NLS-1$
         while (st.hasMoreTokens())
         {
            userAccounts.add(st.nextToken());
         }
         return userAccounts;
      }
      return userAccounts;
   }

}
