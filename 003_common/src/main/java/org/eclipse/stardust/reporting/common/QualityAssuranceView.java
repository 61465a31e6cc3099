/*
 * Produces the quality assurance report, one row per authorized activity instance whose activity
 * has quality assurance enabled. prepareStructure joins act_inst_property twice under separate
 * aliases: one join for the state string, the other for the oid of the serialized attributes
 * property. evaluateResultSet builds the rows, localizes the process and activity names, and
 * defaults an empty state. It also records the row, column and property oid of each result cell in
 * substitutionTable. postProcessResults must follow; it resolves those oids, replaces each
 * recorded cell with the deserialized result state, and empties the table.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.common.Base64;
import org.eclipse.stardust.common.Serialization;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.dto.ActivityInstanceAttributes;
import org.eclipse.stardust.engine.api.dto.QualityAssuranceResult;
import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;
import org.eclipse.stardust.engine.api.runtime.QualityAssuranceUtils;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.ModelUtils;
import org.eclipse.stardust.reporting.common.utils.StringDataSubstitutionTable;
import org.eclipse.stardust.reporting.common.utils.sql.CompareOperator;
import org.eclipse.stardust.reporting.common.utils.sql.ConditionAwareSqlExpression;
import org.eclipse.stardust.reporting.common.utils.sql.OuterJoinExpression;

public class QualityAssuranceView extends AbstractQualityAssuranceView
{
   /**
    * Two aliases let act_inst_property be joined twice in one query without column clashes.
    */
   public static final String AI_PROPERTY_ALIAS_QASTATE = "aipqas";

   public static final String AI_PROPERTY_ALIAS_QARESULT = "aipqar";

   private static Logger log = LogUtils.getLogger(QualityAssuranceView.class);

   public static final String QA_VIEW_REPORT_TYPE = "QualityAssuranceView"; //$NON-NLS-1$

   private List<DbAwareGroupColumn> reportColumns;

   private DbAwareGroupColumn processDefinitionNameReportColumn;

   private DbAwareGroupColumn processDefinitionOidReportColumn;

   private DbAwareGroupColumn processInstanceOidReportColumn;

   private DbAwareGroupColumn activityNameReportColumn;

   private DbAwareGroupColumn activityOidReportColumn;

   private DbAwareGroupColumn activityInstanceOidReportColumn;

   private DbAwareGroupColumn activityInstanceStateReportColumn;

   private DbAwareGroupColumn qaStateReportColumn;

   private DbAwareGroupColumn qaResultStateReportColumn;

   /**
    * State shared across calls. evaluateResultSet adds cell positions to it, and
    * postProcessResults consumes and clears them.
    */
   private ResultStateSubstitutionTable substitutionTable = new ResultStateSubstitutionTable();

   /**
    * Set in prepareStructure and read for each row to find the model, process definition and
    * activity.
    */
   private DbColumn modelOidColumn;

   private DbColumn activityIdColumn;

   private DbColumn processDefIdColumn;

   /**
    * Tells the base table to resolve strings from act_inst_property, then turns each resolved
    * string into a result state name for its recorded cell.
    */
   private class ResultStateSubstitutionTable extends StringDataSubstitutionTable
   {
      public ResultStateSubstitutionTable()
      {
         super("act_inst_property");
      }

      @Override
      protected Object[][] substitute(Object[][] results, int rowIndex, int columnIndex, String resolvedValue)
      {
         // Stays null when decoding fails or no quality assurance result exists. The cell then
         // becomes null instead of keeping the property oid.
         String replacementValue = null;
         try
         {
            ActivityInstanceAttributes aiAttributes = (ActivityInstanceAttributes) Serialization.deserializeObject(Base64.decode(resolvedValue.getBytes()));
            if (aiAttributes != null && aiAttributes.getQualityAssuranceResult() != null)
            {
               QualityAssuranceResult.ResultState resultState = aiAttributes.getQualityAssuranceResult().getQualityAssuranceState();
               replacementValue = resultState.toString();
            }
         }
         catch (Exception e)
         {
            log.error(ReportingCommon_Messages.QualityAssuranceView_11, e);
         }

         results[rowIndex][columnIndex] = replacementValue;

         return results;
      }
   }

   public QualityAssuranceView()
   {
      super(QA_VIEW_REPORT_TYPE);
   }

   /**
    * The process definition name and activity name columns get no database column, so they are not
    * selected. evaluateResultSet fills them from the localizer.
    */
   @Override
   protected void createDefaultFields()
   {
      reportColumns = new ArrayList<DbAwareGroupColumn>();

      processDefinitionNameReportColumn = new DbAwareGroupColumn(this, "ProcessDefinitionName", //$NON-NLS-1$
            ReportingCommon_Messages.ProcessDefinitionName, String.class);

      processDefinitionOidReportColumn = new DbAwareGroupColumn(this, "ProcessDefinitionOid", //$NON-NLS-1$
            ReportingCommon_Messages.ProcessDefinitionOid, String.class);

      processInstanceOidReportColumn = new DbAwareGroupColumn(this, "ProcessInstanceOid", //$NON-NLS-1$
            ReportingCommon_Messages.ProcessInstanceOid, String.class);

      activityNameReportColumn = new DbAwareGroupColumn(this, "ActivityName", //$NON-NLS-1$
            ReportingCommon_Messages.ActivityName, String.class);

      activityOidReportColumn = new DbAwareGroupColumn(this, "ActivityOid", //$NON-NLS-1$
            ReportingCommon_Messages.ActivityOid, String.class);

      activityInstanceOidReportColumn = new DbAwareGroupColumn(this, "ActivityInstanceOid", //$NON-NLS-1$
            ReportingCommon_Messages.ActivityInstanceOid, String.class);

      activityInstanceStateReportColumn = new DbAwareGroupColumn(this, "ActivityInstanceState", //$NON-NLS-1$
            ReportingCommon_Messages.ActivityInstanceState, String.class);

      qaStateReportColumn = new DbAwareGroupColumn(this, ReportingCommon_Messages.QualityAssuranceView_9,
            ReportingCommon_Messages.QualityAssuranceState, String.class);

      qaResultStateReportColumn = new DbAwareGroupColumn(this, ReportingCommon_Messages.QualityAssuranceView_10,
            ReportingCommon_Messages.QualityAssuranceResult, String.class);

      reportColumns.add(processDefinitionNameReportColumn);
      reportColumns.add(processDefinitionOidReportColumn);
      reportColumns.add(processInstanceOidReportColumn);
      reportColumns.add(activityNameReportColumn);
      reportColumns.add(activityOidReportColumn);
      reportColumns.add(activityInstanceOidReportColumn);
      reportColumns.add(activityInstanceStateReportColumn);
      reportColumns.add(qaStateReportColumn);
      reportColumns.add(qaResultStateReportColumn);

      addGroupColumns(reportColumns);
   }

   @Override
   public String getReportType()
   {
      return QA_VIEW_REPORT_TYPE;
   }

   /**
    * Reuses the base structure's tables and adds the two property joins. Columns that have a
    * database column become select columns, plus the ids needed to look up model elements.
    */
   @Override
   protected QaSqlStructure prepareStructure(Object[] parameters) throws SQLException
   {
      QaSqlStructure s = super.prepareStructure(parameters);

      DbTable activityInstanceTable = s.getFromTable();

      DbTable activityTable = s.getActivityTable();

      DbTable processInstanceTable = s.getProcessInstanceTable();

      DbTable processDefinitionTable = s.getProcessDefinitionTable();

      DbTable aiPropertyTableForQaState = new DbTable(getDefaultSchemaName(), "act_inst_property", AI_PROPERTY_ALIAS_QASTATE);

      DbTable aiPropertyTableForQaResult = new DbTable(getDefaultSchemaName(), "act_inst_property", AI_PROPERTY_ALIAS_QARESULT);

      activityIdColumn = s.getActivityIdColumn();

      DbColumn activityOidColumn = activityTable.getColumn("oid");

      modelOidColumn = s.getModelOidColumn();

      processDefIdColumn = s.getProcessDefinitionIdColumn();

      DbColumn aiOidColumn = activityInstanceTable.getColumn("oid");

      DbColumn processInstanceOidColumn = processInstanceTable.getColumn("oid");

      DbColumn processDefOidColumn = processDefinitionTable.getColumn("oid");

      DbColumn propertyValueStringColumnForQaState = aiPropertyTableForQaState.getColumn("string_value");

      DbColumn aiPropertyOidColumnForQaResult = aiPropertyTableForQaResult.getColumn("oid");

      DbColumn aiStateColumn = s.getActivityInstanceStateColumn();

      DbColumn aiPropertyObjectOidColumnForQaState = aiPropertyTableForQaState.getColumn("objectOID");
      DbColumn aiPropertyNameColumnForQaState = aiPropertyTableForQaState.getColumn("name");

      // An outer join keeps instances without a state property; their empty state is later shown
      // as NO_QUALITY_ASSURANCE.
      ConditionAwareSqlExpression joinQaStateExpression = new OuterJoinExpression(aiPropertyTableForQaState);

      joinQaStateExpression.AND(aiOidColumn, CompareOperator.EQUALS, aiPropertyObjectOidColumnForQaState);
      // The state row is matched by the literal property name QualityControlUtils.State, and its
      // string_value holds the state.
      joinQaStateExpression.AND(aiPropertyNameColumnForQaState, CompareOperator.EQUALS, "QualityControlUtils.State");
    
      DbColumn aiPropertyObjectOidColumnForQaResult = aiPropertyTableForQaResult.getColumn("objectOID");
      DbColumn aiPropertyNameColumnForQaResult = aiPropertyTableForQaResult.getColumn("name");

      ConditionAwareSqlExpression joinQaResultExpression = new OuterJoinExpression(aiPropertyTableForQaResult);

      joinQaResultExpression.AND(aiOidColumn, CompareOperator.EQUALS, aiPropertyObjectOidColumnForQaResult);
      // The result row is the one named after ActivityInstanceAttributes, the same serialized
      // object the code view decodes.
      joinQaResultExpression.AND(aiPropertyNameColumnForQaResult, CompareOperator.EQUALS,
            ActivityInstanceAttributes.class.getSimpleName());

      processDefinitionOidReportColumn.setDbColumn(processDefOidColumn);
      processInstanceOidReportColumn.setDbColumn(processInstanceOidColumn);
      activityOidReportColumn.setDbColumn(activityOidColumn);
      activityInstanceOidReportColumn.setDbColumn(aiOidColumn);
      qaStateReportColumn.setDbColumn(propertyValueStringColumnForQaState);
      // This column first holds the property oid, not a readable value; postProcessResults swaps
      // it for the decoded result state.
      qaResultStateReportColumn.setDbColumn(aiPropertyOidColumnForQaResult);
      activityInstanceStateReportColumn.setDbColumn(aiStateColumn);

      s.addExpressions(joinQaStateExpression);
      s.addExpressions(joinQaResultExpression);

      for (DbAwareGroupColumn reportColumm : reportColumns)
      {
         DbColumn selectedColumn = reportColumm.getDbColumn();
         if (null != selectedColumn)
         {
            s.addSelectColumn(reportColumm.getDbColumn());
         }
      }

      // Selected so each row can locate its model, process definition and activity, even when
      // those columns are not report columns.
      s.addSelectColumn(activityIdColumn);
      s.addSelectColumn(modelOidColumn);
      s.addSelectColumn(processDefIdColumn);
      s.addSelectColumn(aiStateColumn);

      return s;
   }

   @Override
   public Object[][] evaluateResultSet(List<IModel> allDeployedModels, ResultSet resultSet, Object[] parameterValues)
   {
      List<Object[]> rows = new ArrayList<Object[]>();
      Localizer localizer = new Localizer(allDeployedModels);
      try
      {
         // Counts only the rows actually kept, so it matches the index in rows and in the final
         // array. For example, if the first result row is unauthorized and the second is kept, the
         // kept row gets index 0.
         int rowIndex = -1;
         while (resultSet.next())
         {
            if ( !authorizationManager.isAuthorized(resultSet))
            {
               continue;
            }
            Object[] row = new Object[reportColumns.size()];
            long modelOid = modelOidColumn.getLongValue(resultSet);
            String processId = processDefIdColumn.getStringValue(localizer, resultSet);
            String activityId = activityIdColumn.getStringValue(localizer, resultSet);
            IModel activityModel = ModelUtils.findModel(allDeployedModels, modelOid);
            IProcessDefinition processDefinition = activityModel.findProcessDefinition(processId);
            IActivity activity = processDefinition.findActivity(activityId);
            // Rows for activities without quality assurance are skipped before rowIndex advances,
            // so recorded substitution positions stay aligned.
            if ( !activity.isQualityAssuranceEnabled())
            {
               continue;
            }
            rowIndex++;
            for (int i = 0; i < reportColumns.size(); i++)
            {
               DbAwareGroupColumn column = reportColumns.get(i);
               // Each cell starts as the column's string value. Four columns are overwritten
               // below.
               String value = column.getStringValue(localizer, resultSet);

               row[i] = value;

               // remember the property oid so the result state is resolved in postProcessResults
               if (column.equals(qaResultStateReportColumn))
               {
                  long aiPropertyOidForQaResult = qaResultStateReportColumn.getLongValue(resultSet);
                  int columnIndex = i;
                  // Only positive oids are recorded. Otherwise the cell keeps the string read
                  // above and is not substituted.
                  if (aiPropertyOidForQaResult > 0)
                  {
                     substitutionTable.addColumn(rowIndex, columnIndex, aiPropertyOidForQaResult);
                  }                  
               }
               if (column.equals(qaStateReportColumn))
               {
                  String qaState = column.getStringValue(localizer, resultSet);
                  if (StringUtils.isEmpty(qaState))
                  {
                     // An empty or missing state from the outer join is reported as
                     // NO_QUALITY_ASSURANCE.
                     qaState = QualityAssuranceUtils.QualityAssuranceState.NO_QUALITY_ASSURANCE.toString();
                  }
                  row[i] = qaState;
               }
               if (column.equals(processDefinitionNameReportColumn))
               {
                  // Names come from the deployed model through the localizer, keyed by model oid
                  // and ids, because no name column is selected.
                  String processName = localizer.localizeProcessName(modelOid, processId, processId);
                  row[i] = processName;
               }
               if (column.equals(activityNameReportColumn))
               {
                  String activityName = localizer.localizeActivityName(modelOid, processId, activityId, activityId);
                  row[i] = activityName;
               }
            }
            rows.add(row);
         }
      }
      catch (SQLException e)
      {
         // SQL failures are logged and rethrown unchecked because the overridden signature
         // declares no checked exception.
         log.error(e);
         throw new RuntimeException(e);
      }
      return convertRowsToRowSet(rows);
   }

   /**
    * Replaces each recorded cell with its result state by resolving the stored property oids
    * against the database.
    */
   @Override
   public Object[][] postProcessResults(Object[][] results, Connection connection, Object[] parameters)
   {
      try
      {
         return this.substitutionTable.substitute(results, connection, getDefaultSchemaName(),
               parameters);
      }
      catch (SQLException e)
      {
         log.error(e);
         throw new RuntimeException(e);
      }
      finally
      {
         // Cleared even on failure, so positions from this result set never leak into the next
         // evaluation.
         this.substitutionTable.clear();
      }
   }
}
