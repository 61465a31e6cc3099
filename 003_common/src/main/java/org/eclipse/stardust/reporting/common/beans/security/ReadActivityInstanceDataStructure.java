/*
 * A SqlStructure carrying the six columns the activity authorization check needs. It takes the
 * scope process instance from the process instance table and the activity, model, performer, user
 * performer and department from the activity instance table. The constructor registers all six as
 * select columns. AuthorizationManager.prepare merges the structure into the report query, and
 * isAuthorized later reads each value back as a long through these getters.
 */
package org.eclipse.stardust.reporting.common.beans.security;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.DbTable;
import org.eclipse.stardust.reporting.common.utils.sql.SqlStructure;

public class ReadActivityInstanceDataStructure extends SqlStructure
{
   private DbColumn scopedProcessInstanceColumn;
   private DbColumn activityOidColumn;
   private DbColumn modelOidColumn;
   private DbColumn currentPerformerColumn;
   private DbColumn currentUserPerformerColumn;
   private DbColumn currentDepartmentColumn;

   public ReadActivityInstanceDataStructure(DbTable processInstanceTable,
         DbTable activityInstanceTable)
   {
      super(null, null);
      this.scopedProcessInstanceColumn = processInstanceTable
            .getColumn("scopeProcessInstance");
      // Every column is looked up by name, so the tables passed in must expose these names for the
      // authorization SQL to be built.
      this.activityOidColumn = activityInstanceTable.getColumn("activity");
      this.modelOidColumn = activityInstanceTable.getColumn("model");
      this.currentPerformerColumn = activityInstanceTable.getColumn("currentPerformer");
      this.currentUserPerformerColumn = activityInstanceTable
            .getColumn("currentUserPerformer");
      this.currentDepartmentColumn = activityInstanceTable.getColumn("currentDepartment");
      // these columns have to be in the SqlStructures
      addSelectColumn(scopedProcessInstanceColumn);
      addSelectColumn(activityOidColumn);
      addSelectColumn(modelOidColumn);
      addSelectColumn(currentPerformerColumn);
      addSelectColumn(currentUserPerformerColumn);
      addSelectColumn(currentDepartmentColumn);
   }

   /**
    * Each getter reads the row through its DbColumn and only works on rows from a query into which
    * this structure was merged.
    */
   public long getScopeProcessInstanceOid(ResultSet rs) throws SQLException
   {
      return scopedProcessInstanceColumn.getLongValue(rs);
   }

   public long getActivityOid(ResultSet rs) throws SQLException
   {
      return activityOidColumn.getLongValue(rs);
   }

   public long getModelOid(ResultSet rs) throws SQLException
   {
      return modelOidColumn.getLongValue(rs);
   }

   public long getCurrentPerformer(ResultSet rs) throws SQLException
   {
      return currentPerformerColumn.getLongValue(rs);
   }

   public long getCurrentUserPerformer(ResultSet rs) throws SQLException
   {
      return currentUserPerformerColumn.getLongValue(rs);
   }

   public long getCurrentDepartment(ResultSet rs) throws SQLException
   {
      return currentDepartmentColumn.getLongValue(rs);
   }
}
