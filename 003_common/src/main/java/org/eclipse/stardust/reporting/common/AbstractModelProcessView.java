package org.eclipse.stardust.reporting.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.beans.ModelRefBean;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.ModelNameColumn;
import org.eclipse.stardust.reporting.common.utils.Localizer;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

/**
 * Lists the models linked to a given model through "uses" entries in model_ref. The subclass
 * chooses the direction.
 */
public abstract class AbstractModelProcessView extends View
{

   /**
    * Defines which kind of models is relevant. 'Using' are all models that use
    * the source model, 'used' are all models the source model is using.
    */
   protected enum ModelRefType
   {
      USING_MODEL, USED_MODEL;
   }

   // .                   Members
   // --------------------------------------------------------------------------------

   /**
    * Logger instance (for this class)
    */
   private static Logger log = LogUtils.getLogger(AbstractModelProcessView.class);

   /**
    * The column displaying the name of the model.
    */
   protected DbAwareGroupColumn nameColumn;

   /**
    * The column displaying the ID of the model
    */
   protected DbAwareGroupColumn idColumn;

   /**
    * The column displaying the OID of the model
    */
   protected DbAwareGroupColumn oidColumn;

   /**
    * The list of the ReportColumns for this view
    */
   protected List<DbAwareGroupColumn> reportColumns;

   /**
    * Default constructor
    * 
    * @param id
    *           the id of the reporting rule
    */
   public AbstractModelProcessView(String id)
   {
      super(id);

      // ModelOID is the only parameter, so it is index 0, which is where getModelOidParameter
      // reads it.
      addParameter("ModelOID", //$NON-NLS-1$
            String.class, false, Parameter.STRING_DEFAULT_VALUE, null);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.View#getModelOidParameter(java.lang.Object[])
    */
   @Override
   protected String getModelOidParameter(Object[] parameters)
   {
      return (String) parameters[0];
   }

   // .              Initialisation Methods
   // --------------------------------------------------------------------------------

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.View#createDefaultFields()
    */
   @Override
   protected void createDefaultFields()
   {
      idColumn = new DbAwareGroupColumn(this, "ID", ReportingCommon_Messages.ColumnId, //$NON-NLS-1$
            String.class);

      nameColumn = new DbAwareGroupColumn(this, "Name", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnName, String.class);

      oidColumn = new DbAwareGroupColumn(this, "OID", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnOid, String.class);

      // This list order sets the column order of every result row: name, id, oid.
      reportColumns = new ArrayList<DbAwareGroupColumn>();
      reportColumns.add(nameColumn);
      reportColumns.add(idColumn);
      reportColumns.add(oidColumn);

      addGroupColumns(reportColumns);
   }

   // .                     Methods
   // --------------------------------------------------------------------------------

   /**
    * Defines which kind of models is relevant. Returns {@link ModelRefType#USING_MODEL}
    * if all other models which are using the source model from the parameters should be
    * included in this view or {@link ModelRefType#USED_MODEL} if all model definitions
    * which are used by the source model from the parameters should be part of this view.
    * 
    * @return the relevant refType
    */
   protected abstract ModelRefType getModelRefType();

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
      String tableAlias = "mr"; //$NON-NLS-1$
      String modelAlias = "ma"; //$NON-NLS-1$

      DbColumn codeColumnName = new DbColumn("code", tableAlias); //$NON-NLS-1$
      DbColumn modelOidColumnName = new DbColumn("modelOid", tableAlias); //$NON-NLS-1$
      DbColumn refOIDColumnName = new DbColumn("refOid", tableAlias); //$NON-NLS-1$
      DbColumn joinedModelOidColumnName = new DbColumn("oid", modelAlias); //$NON-NLS-1$
      DbColumn joinedModelNameColumn = new ModelNameColumn(joinedModelOidColumnName,
            modelAlias);
      DbColumn joinnedModelIdColumnName = new DbColumn("id", modelAlias); //$NON-NLS-1$

      // This is the select order. The result-set positions are assigned from it, so reordering
      // changes which position each column reads.
      List<DbColumn> columnNames = new ArrayList<DbColumn>();
      columnNames.add(codeColumnName);
      columnNames.add(modelOidColumnName);
      columnNames.add(refOIDColumnName);
      columnNames.add(joinedModelNameColumn);
      columnNames.add(joinnedModelIdColumnName);
      columnNames.add(joinedModelOidColumnName);

      // retrieve the index of each column in the resultset
      DbUtils.indexColumns(columnNames);

      // The report columns are rebound on every query build, so evaluateResultSet relies on
      // getQueryString having run first on this view.
      idColumn.setDbColumn(joinnedModelIdColumnName);
      nameColumn.setDbColumn(joinedModelNameColumn);
      oidColumn.setDbColumn(joinedModelOidColumnName);

      // decide whether using or used models are listed
      ModelRefType type = getModelRefType();

      String modelOIDParam = getModelOidParameter(parameters);
      long reportModelOID = ViewUtils.converToLong(modelOIDParam);

      StringBuffer buffer = new StringBuffer();

      String selectedColumns = DbUtils.getColumnList(columnNames);
      buffer.append("select ").append(selectedColumns); //$NON-NLS-1$
      buffer.append(" from ").append(getQualifiedTableName("model_ref")).append(" ").append(tableAlias); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      // join with the model table
      String modelJoin = null;
      // The model table joins on the side of model_ref opposite to the one filtered below, so the
      // listed model is always the related one. USING joins modelOid and filters refOid; USED does
      // the reverse.
      if (type == ModelRefType.USING_MODEL)
      {
         modelJoin = getModelJoinFragment(modelAlias, "modelOid", tableAlias);
      } else
      {
         modelJoin = getModelJoinFragment(modelAlias, "refOid", tableAlias);
      }

      buffer.append(" ").append(modelJoin); //$NON-NLS-1$
      buffer.append(" where "); //$NON-NLS-1$
      if (type == ModelRefType.USING_MODEL)
      {
         buffer.append(refOIDColumnName);
      } else
      {
         buffer.append(modelOidColumnName);
      }
      buffer.append(" = "); //$NON-NLS-1$
      // The inequality drops self-references. For model 7 with USING_MODEL, rows need refOid = 7
      // and modelOid ≠ 7.
      buffer.append(reportModelOID).append(" and ").append(refOIDColumnName); //$NON-NLS-1$
      buffer.append(" != ").append(modelOidColumnName).append(" and "); //$NON-NLS-1$ //$NON-NLS-2$

      // Compares against the enum ordinal, so this depends on the declared order of
      // ModelRefBean.TYPE.
      buffer.append(codeColumnName).append(" = ").append(ModelRefBean.TYPE.USES.ordinal()); //$NON-NLS-1$
      // Every selected row has the same code, so this sort leaves the row order to the database.
      buffer.append(" order by ").append(codeColumnName.getQualifiedNameWithAlias()); //$NON-NLS-1$
      buffer.append(" ASC"); //$NON-NLS-1$
      return buffer.toString();
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.stardust.reporting.common.View#evaluateResultSet(java.util.List,
    *      java.sql.ResultSet, java.lang.Object[])
    */
   @Override
   public Object[][] evaluateResultSet(List<IModel> allDeployedModels, ResultSet resultSet,
         Object[] parameterValues)
   {
      // Builds one row per result-set row, holding the localized string value of each report
      // column. An SQLException is logged and rethrown unchecked.
      List<Object[]> rows = new ArrayList<Object[]>();
      Localizer localizer = new Localizer(allDeployedModels);
      try
      {
         while (resultSet.next())
         {

            // Rows are sized from reportColumns, matching the column order set in
            // createDefaultFields.
            Object[] row = new Object[reportColumns.size()];
            for (int i = 0; i < reportColumns.size(); i++)
            {
               DbAwareGroupColumn column = reportColumns.get(i);
               String value = column.getStringValue(localizer, resultSet);
               row[i] = value;
            }
            rows.add(row);
         }
      } catch (SQLException e)
      {
         log.error(e);
         throw new RuntimeException(e);
      }
      return convertRowsToRowSet(rows);
   }

   public DbAwareGroupColumn getNameColumn()
   {
      return nameColumn;
   }

   public DbAwareGroupColumn getIdColumn()
   {
      return idColumn;
   }

   public DbAwareGroupColumn getOidColumn()
   {
      return oidColumn;
   }
}
