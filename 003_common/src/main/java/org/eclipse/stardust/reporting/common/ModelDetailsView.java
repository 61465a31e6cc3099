/*
 * Reports every version of one model, chosen by the model ID parameter, within the current
 * partition. createDefaultFields builds eight report columns. getQueryString binds six of them to
 * model table columns and one to a description column that is not selected, leaves the active flag
 * unbound, and builds a query ordered by oid in descending order. evaluateResultSet reads each row
 * through the bound columns and computes the active flag by looking up the row's oid among the
 * active models. getQueryString must run before evaluateResultSet, because the bindings are set
 * there.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.ModelDescriptionColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.ModelNameColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.ModelUtils;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class ModelDetailsView extends View
{
   public static final String MODEL_VIEW_REPORT_TYPE = "ModelDetailsView";

   private static final Logger log = LogUtils.getLogger(ModelDetailsView.class);

   /**
    * Holds the columns in display order; evaluateResultSet fills row position i from entry i.
    */
   private List<DbAwareGroupColumn> reportColumns;

   private DbAwareGroupColumn nameColumn;
   private DbAwareGroupColumn idColumn;
   private DbAwareGroupColumn oidColumn;
   private DbAwareGroupColumn versionColumn;
   private DbAwareGroupColumn isActiveColumn;
   private DbAwareGroupColumn disabledColumn;
   private DbAwareGroupColumn validFromColumn;

   private DbAwareGroupColumn descriptionColumn;
   
   public ModelDetailsView()
   {
      super(MODEL_VIEW_REPORT_TYPE);
      // The parameter is read by position: getModelIdParameter takes element 0 of the parameters
      // array.
      addParameter("ModelID", String.class, false, Parameter.STRING_DEFAULT_VALUE, null);
   }

   protected void createDefaultFields()
   {
      this.reportColumns = new ArrayList<DbAwareGroupColumn>();

      this.nameColumn = new DbAwareGroupColumn(this, "Name",
            ReportingCommon_Messages.ColumnName, String.class);

      this.idColumn = new DbAwareGroupColumn(this, "ID",
            ReportingCommon_Messages.ColumnId, String.class);

      // All eight columns are declared as String because evaluateResultSet stores a localized
      // string for each value.
      this.oidColumn = new DbAwareGroupColumn(this, "OID",
            ReportingCommon_Messages.ColumnOid, String.class);

      this.versionColumn = new DbAwareGroupColumn(this, "Version",
            ReportingCommon_Messages.ColumnVersion, String.class);

      this.isActiveColumn = new DbAwareGroupColumn(this, "Active",
            ReportingCommon_Messages.ColumnActive, String.class);

      this.disabledColumn = new DbAwareGroupColumn(this, "Disabled",
            ReportingCommon_Messages.ColumnDisabled, String.class);

      this.validFromColumn = new DbAwareGroupColumn(this, "Valid From",
            ReportingCommon_Messages.ColumnValidFrom, String.class);
      
      this.descriptionColumn = new DbAwareGroupColumn(this, "Description",
            ReportingCommon_Messages.ColumnDescription, String.class);

      this.reportColumns.add(this.nameColumn);
      this.reportColumns.add(this.idColumn);
      this.reportColumns.add(this.oidColumn);
      this.reportColumns.add(this.versionColumn);
      this.reportColumns.add(this.isActiveColumn);
      this.reportColumns.add(this.disabledColumn);
      this.reportColumns.add(this.validFromColumn);
      this.reportColumns.add(this.descriptionColumn);

      addGroupColumns(this.reportColumns);
   }

   public String getReportType()
   {
      return MODEL_VIEW_REPORT_TYPE;
   }

   protected String getModelIdParameter(Object[] parameters)
   {
      // Assumes a non-empty array; an empty one throws an ArrayIndexOutOfBoundsException.
      return (String) parameters[0];
   }
   
   public String getQueryString(List<IModel> models, Object[] parameters)
         throws ProcessDatabaseQueryException
   {
      final String tableAlias = "mr";

      DbColumn partionColumnName = new DbColumn("partition", tableAlias);
      DbColumn idColumnName = new DbColumn("id", tableAlias);
      DbColumn oidColumnName = new DbColumn("oid", tableAlias);
      DbColumn versionColumnName = new DbColumn("version", tableAlias);

      DbColumn disabledColumnName = new DbColumn("disabled", tableAlias, Boolean.class);
      DbColumn validFromColumnName = new DbColumn("validFrom", tableAlias, Date.class);
      // The name column is derived from the oid column rather than read as a plain table column.
      DbColumn nameColumnName = new ModelNameColumn(oidColumnName, tableAlias);
      DbColumn descriptionColumnName = new ModelDescriptionColumn(oidColumnName);

      // Only these six columns go into the select list; the description column is bound below but
      // not selected.
      List<DbColumn> columnNames = new ArrayList<DbColumn>();
      columnNames.add(nameColumnName);
      columnNames.add(idColumnName);
      columnNames.add(oidColumnName);
      columnNames.add(versionColumnName);
      columnNames.add(disabledColumnName);
      columnNames.add(validFromColumnName);
      
      DbUtils.indexColumns(columnNames);
      
      this.nameColumn.setDbColumn(nameColumnName);
      this.idColumn.setDbColumn(idColumnName);
      this.oidColumn.setDbColumn(oidColumnName);
      this.versionColumn.setDbColumn(versionColumnName);
      // the active flag is computed from the active models, not read from the database
      this.isActiveColumn.setDbColumn(null);
      this.disabledColumn.setDbColumn(disabledColumnName);
      this.validFromColumn.setDbColumn(validFromColumnName);
      this.descriptionColumn.setDbColumn(descriptionColumnName);

      String modelId = getModelIdParameter(parameters);
      PartitionInfo partitionInfo = getPartitionInfo();

      StringBuffer buffer = new StringBuffer();
      String selectedColumns = DbUtils.getColumnList(columnNames);
      buffer.append("select ").append(selectedColumns);
      buffer.append(" from ").append(getQualifiedTableName("model")).append(" ").append(
            tableAlias);
      buffer.append(" where ").append(partionColumnName).append(" = ").append(
            partitionInfo.getPartitionOid());
      // The model ID enters the SQL as a literal quoted by SqlUtils.quoteParameter, while the
      // partition oid is appended as a number.
      buffer.append(" and ").append(idColumnName).append(" = ").append(
            SqlUtils.quoteParameter(modelId));
      // Rows come back with the highest oid first.
      buffer.append(" order by ").append(oidColumnName).append(" DESC");

      return buffer.toString();
   }

   public Object[][] evaluateResultSet(List<IModel> models, ResultSet resultSet,
         Object[] parameters)
   {
      // The active models are found once per call, not once per row.
      List<IModel> activeModels = ModelUtils.findActiveModels(models);

      List<Object[]> rows = new ArrayList<Object[]>();

      // A single Localizer built from all models is passed to each column's getStringValue.
      Localizer accessor = new Localizer(models);
      try
      {
         while (resultSet.next())
         {
            Object[] row = new Object[reportColumns.size()];
            for (int i = 0; i < reportColumns.size(); i++)
            {
               String value = null;

               DbAwareGroupColumn column = reportColumns.get(i);
               if (column == this.isActiveColumn)
               {
                  // The oid is read from the current row, and the model counts as active only if
                  // findModelByOID finds it among the active models.
                  long modelOid = oidColumn.getLongValue(resultSet);
   
                  IModel existingModel = findModelByOID(activeModels, modelOid);
                  if (null == existingModel)
                  {
                     value = Localizer.localizeBoolean(false);
                  }
                  else
                  {
                     value = Localizer.localizeBoolean(true);
                  }
                  
               }
               else
               {
                  // Every other column, the description included, renders its value as a localized
                  // string.
                  value = column.getStringValue(accessor, resultSet);
               }

               row[i] = value;
            }

            rows.add(row);
         }
      }
      catch (SQLException e)
      {
         // SQL errors are logged and rethrown unchecked, ending the evaluation.
         log.error(e);
         throw new RuntimeException(e);
      }

      return convertRowsToRowSet(rows);
   }

}
