/*
 * Runs report queries over one JDBC connection in one audit-trail partition. The constructor
 * resolves the partition and points ModelManagerFactory at this connection, schema and partition
 * OID. Each model lookup and query sets that state again, refreshes the engine caches and then
 * reads the current models, so the factory's static state is shared alongside the connection.
 * Before a query runs, the view receives the schema, the partition and, where it needs one, the
 * worktime calculator. Schema metadata comes from the same connection's DatabaseMetaData.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManagerFactory;
import org.eclipse.stardust.reporting.common.beans.EngineContext;
import org.eclipse.stardust.reporting.common.beans.cache.EngineCacheManager;
import org.eclipse.stardust.reporting.common.metadata.DatabaseDefinition;
import org.eclipse.stardust.reporting.common.metadata.TableDefinition;
import org.eclipse.stardust.reporting.common.utils.ModelUtils;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.worktime.IWorktimeCalculator;

/**
 * Runs reports on one connection to a process database, in one partition of its audit trail,
 * over the models the engine has deployed there.
 */
public class ProcessDatabaseQueryServiceImpl implements ProcessDatabaseQueryService,
      View.TableQualifier
{
   /**
    * All queries and metadata calls share this connection, and this class does not close it.
    */
   private final Connection connection;

   private final String defaultSchema;

   /**
    * Comma-separated JDBC schema patterns for getDatabaseDefinition. An empty value means every
    * schema.
    */
   private final String schemaPatterns;

   private final PartitionInfo partitionInfo;

   private final IWorktimeCalculator worktimeCalculator;

   /**
    * Finds the partition now, so that a partition that does not exist fails here, and makes its
    * models the engine's current ones.
    */
   ProcessDatabaseQueryServiceImpl(Connection connection, String partitionId,
         String defaultSchema, String schemaPatterns, IWorktimeCalculator worktimeCalculator)
   {
      this.connection = connection;
      this.defaultSchema = defaultSchema;
      this.schemaPatterns = schemaPatterns;
      this.worktimeCalculator = worktimeCalculator;
      // defaultSchema is assigned before this line, so if PartitionInfoImpl qualifies table names
      // through the service passed to it, getQualifiedTableName already sees the schema.
      this.partitionInfo = new PartitionInfoImpl(partitionId, connection, this);
      ModelManagerFactory.setAuditTrail(connection, defaultSchema, partitionInfo.getPartitionOid());
   }

   public String getQualifiedTableName(String table)
   {
      // For example, schema "CARNOT" and table "process_instance" give "CARNOT.process_instance".
      // A null or empty schema leaves the name unqualified.
      return StringUtils.isEmpty(defaultSchema) ? table : defaultSchema + "." + table; //$NON-NLS-1$
   }

   /**
    * The engine's models of the partition, read again when the deployments have changed.
    */
   private synchronized List<IModel> getDeployedModels()
   {
      // The factory is configured through static calls, so it is set again before each read in
      // case another service has pointed it elsewhere since construction.
      ModelManagerFactory.setAuditTrail(connection, defaultSchema, partitionInfo.getPartitionOid());
      // This must run before getAllModels so that the list reflects the partition's latest
      // deployments.
      EngineCacheManager.getInstance().updateCachesIfNecessary(connection, partitionInfo,
            defaultSchema);
      return ModelManagerFactory.getCurrent().getAllModels();
   }

   public List<IModel> getActiveModels()
   {
      return ModelUtils.findActiveModels(getDeployedModels());
   }

   public IModel getModelByOid(long modelOid)
   {
      return ModelUtils.findModel(getDeployedModels(), modelOid);
   }

   /**
    * Name, type and label of each leaf field of the view.
    */
   public ResultSetMetaData getMetaData(View view)
   {
      List leaves = view.getLeafFields();
      String[] names = new String[leaves.size()];
      String[] types = new String[leaves.size()];
      String[] labels = new String[leaves.size()];
      // The three arrays are index-aligned, so entry n of each describes the same leaf field.
      for (int n = 0; n < leaves.size(); n++)
      {
         Column column = (Column) leaves.get(n);
         names[n] = column.getFullName();
         types[n] = column.getType().getName();
         labels[n] = column.getLabel();
      }
      return new ResultSetMetaData(view.getName(), names, types, labels);
   }

   public synchronized Object[][] executeQuery(View view, Object[] formalParameterValues)
         throws ProcessDatabaseQueryException
   {
      // The view takes on this service's schema and partition on every call, so a view reused
      // across services always runs against the current one.
      view.setDefaultSchemaName(defaultSchema);
      view.setPartitionInfo(partitionInfo);
      if (view instanceof AbstractProcessInstanceView)
      {
         ((AbstractProcessInstanceView) view).setWorktimeCalculator(worktimeCalculator);
      }
      else if (view instanceof ActivityInstanceView)
      {
         ((ActivityInstanceView) view).setWorktimeCalculator(worktimeCalculator);
      }
      // Reentrant: getDeployedModels synchronizes on the same object this method already holds.
      List<IModel> models = getDeployedModels();
      Object[][] rows = view.executeQuery(models, connection, formalParameterValues);
      // Post-processing receives the same connection and parameter values as the query itself.
      return view.postProcessResults(rows, connection, formalParameterValues);
   }

   /**
    * The tables and views of the schemas that match the comma separated schema patterns (all
    * schemas without patterns).
    */
   public DatabaseDefinition getDatabaseDefinition() throws ProcessDatabaseQueryException
   {
      DatabaseDefinition definition = new DatabaseDefinition();
      // A single null pattern makes getTables ignore the schema. Otherwise "A, B" yields "A" and
      // "B" after trimming.
      String[] patterns = StringUtils.isEmpty(schemaPatterns)
            ? new String[] {null}
            : schemaPatterns.split(","); //$NON-NLS-1$
      try
      {
         for (String pattern : patterns)
         {
            // Fetches every table name ("%") of type TABLE or VIEW in the schema. Each result set
            // is closed once its rows are copied.
            ResultSet tables = connection.getMetaData().getTables(null,
                  pattern == null ? null : pattern.trim(), "%", new String[] {"TABLE", "VIEW"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            while (tables.next())
            {
               definition.getTableDefinitions().add(
                     new TableDefinition(tables.getString("TABLE_SCHEM"), //$NON-NLS-1$
                           tables.getString("TABLE_NAME"))); //$NON-NLS-1$
            }
            tables.close();
         }
      }
      catch (SQLException e)
      {
         throw new ProcessDatabaseQueryException(e);
      }
      return definition;
   }

   /**
    * Reads the columns of the table with their Java types, from their JDBC types.
    */
   public TableDefinition updateTableDefinition(TableDefinition tableDefinition)
         throws ProcessDatabaseQueryException
   {
      try
      {
         ResultSet columns = connection.getMetaData().getColumns(null,
               tableDefinition.getSchemaName(), tableDefinition.getTableName(), "%"); //$NON-NLS-1$
         // Clearing first means a repeated call replaces the columns instead of merging them. The
         // same object is returned.
         tableDefinition.getColumns().clear();
         while (columns.next())
         {
            // The Java type comes from the JDBC type's name, such as VARCHAR, together with the
            // column size and decimal digits.
            tableDefinition.getColumns().put(columns.getString("COLUMN_NAME"), //$NON-NLS-1$
                  SqlUtils.getJavaTypeFromSQLType(
                        JDBCType.valueOf(columns.getInt("DATA_TYPE")).getName(), //$NON-NLS-1$
                        columns.getInt("COLUMN_SIZE"), columns.getInt("DECIMAL_DIGITS"))); //$NON-NLS-1$ //$NON-NLS-2$
         }
         columns.close();
      }
      catch (SQLException e)
      {
         throw new ProcessDatabaseQueryException(e);
      }
      return tableDefinition;
   }

   public EngineContext getEngineContext()
   {
      // Builds a new context on each call from the partition and the default schema.
      return new EngineContext(partitionInfo, defaultSchema);
   }
}
