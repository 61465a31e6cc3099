/*
 * Defines a report over log entries, joined with the user who wrote each entry and with the
 * entry's activity instance. The constructor registers the three tables with their aliases and a
 * filter parameter on the entry code, and createDefaultFields defines eight result columns.
 * getQueryString selects those columns plus the activity instance's model and filters by
 * partition, the two joins and the parameter filters. evaluateResultSet walks the rows and, when
 * login data is available, checks the log-entry permission for each row's model. It turns each
 * permitted row into values typed by column.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.query.LogEntryQuery;
import org.eclipse.stardust.engine.api.runtime.QueryService;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class LogEntryView extends View
{
   private static Logger log = LogUtils.getLogger(LogEntryView.class);
   
   public LogEntryView()
   {
      super("LogEntry");
      // Keys are table names and values are the aliases; they must match the aliases used in the
      // column definitions and join conditions of this view.
      tableNames = new HashMap();
      tableNames.put("log_entry", "le");
      tableNames.put("workflowuser", "wu");
      tableNames.put("activity_instance", "ai");
      
      // The filter parameter is bound to the qualified name of le.code as built by DbColumn.
      IDbColumn codeColumn = new DbColumn("code", "le");
      addParameter(ReportingCommon_Messages.ColumnCode,
            Long.class, false,
            Parameter.STRING_DEFAULT_VALUE, codeColumn.getQualifiedName());
   }

   /**
    * @see org.eclipse.stardust.reporting.common.View#createDefaultFields()
    */
   protected void createDefaultFields()
   {
      // evaluateResultSet reads result column m+1 for leaf field m and the model oid at position
      // 9, so adding or reordering columns here must stay in step with both.
      addGroupColumn(new GroupColumn(this, "OID", ReportingCommon_Messages.ColumnOid,
            Long.class, "le", "oid"));

      addGroupColumn(new GroupColumn(this, "Type", ReportingCommon_Messages.ColumnType,
            String.class, "le", "type"));

      addGroupColumn(new GroupColumn(this, "Code", ReportingCommon_Messages.ColumnCode,
            String.class, "le", "code"));

      addGroupColumn(new GroupColumn(this, "Subject", ReportingCommon_Messages.ColumnSubject,
            String.class, "le", "subject"));

      addGroupColumn(new GroupColumn(this, "Timestamp", ReportingCommon_Messages.ColumnTimeStamp,
            Date.class, "le", "stamp"));

      addGroupColumn(new GroupColumn(this, "UserAccount", ReportingCommon_Messages.ColumnUserAccount,
            String.class, "wu", "account"));

      addGroupColumn(new GroupColumn(this, "UserFirstName", ReportingCommon_Messages.ColumnUserFirstName,
            String.class, "wu", "firstName"));

      addGroupColumn(new GroupColumn(this, "UserLastName", ReportingCommon_Messages.ColumnUserLastName,
            String.class, "wu", "lastName"));
   }

   /**
    * Nothing is added here; the only parameter, the code filter, is registered in the constructor.
    */
   protected void createDefaultParameters()
   {
   }

   /**
    * @see org.eclipse.stardust.reporting.common.View#getReportType()
    */
   public String getReportType()
   {
      return "LogEntry";
   }

   /**
    * @see org.eclipse.stardust.reporting.common.View#getWhereString(java.lang.Object[])
    */
   public String getWhereString(Object[] parameterFilters)
   {
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
      
      StringBuffer retValue = new StringBuffer();
      // Only the partition column name goes through the descriptor's identifier quoting; the other
      // column names are used as given.
      IDbColumn partitionColumn = new DbColumn(dbDescriptor.quoteIdentifier("partition"), "le");
      String joinConstraints =  DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {new DbColumn("workflowUser", "le"),
            new DbColumn("oid","wu")}, " = " );
      String activityInstanceJoin = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("activityInstance", "le"), new DbColumn("oid", "ai")}, " = ");
      
      // The partition oid is written into the SQL as a literal, followed by the joins
      // le.workflowUser = wu.oid and le.activityInstance = ai.oid.
      retValue.append(partitionColumn).append(" = ").append(getPartitionInfo().getPartitionOid())
            .append(" and ").append(joinConstraints).append(" and ").append(activityInstanceJoin);
      
      // For valid SQL, whatever getParameterFilters returns must be empty or begin with its own
      // connective, since it is appended straight after the last join.
      retValue.append(getParameterFilters(parameterFilters));
      return retValue.toString();
   }

   /**
    * @see org.eclipse.stardust.reporting.common.View#allowsUserDefinedDataColumns()
    */
   public List allowsUserDefinedDataColumns()
   {
      // An empty list means this view offers no user-defined data columns.
      List classList = new ArrayList();
      return classList;
   }

   /**
    * @see org.eclipse.stardust.reporting.common.View#evaluateResultSet(java.util.List, java.sql.ResultSet, java.lang.Object[])
    */
   public Object[][] evaluateResultSet(List<IModel> models, ResultSet resultSet, Object[] parameterValues)
   {
      LogUtils.enterInternal(log, "evaluateResultSet()");
      try
      {
         List rows = new ArrayList();
         while (resultSet.next())
         {
            
            // the model oid is selected after the eight group columns and is used for the authorization check
            long modelOid = resultSet.getLong(9);
            boolean hasPermission = true;
            // When initLoginData returns false, every row is kept with no check; otherwise the
            // log-entry query permission is checked once per row against that row's model.
            if (initLoginData())
            {
               AuthorizationContext ctx = AuthorizationContext.create(QueryService.class,"getAllLogEntries",new Class[]{LogEntryQuery.class});
               ctx.setModel(modelOid);
               hasPermission = Authorization2.hasPermission(ctx);
            }

            if (hasPermission)
            {
               // The row width follows the leaf fields, and leaf m is read from result column m+1
               // because JDBC columns are 1-based.
               Object[] row = new Object[getLeafFields().size()];
               for (int m = 0; m < getLeafFields().size(); m++)
               {
                  Column leaf = (Column) getLeafFields().get(m);
                  if (log.isDebugEnabled())
                  {
                     log.debug("Column " + leaf.getName() + " type " + leaf.getType());
                  }
                  if (leaf.getType() == Date.class)
                  {
                     // Date values are read as a long and wrapped, so the column must hold epoch
                     // milliseconds; a SQL NULL reads as 0 and becomes the epoch itself.
                     row[m] = new Date(resultSet.getLong(m + 1));
                  }
                  else if (leaf.getType() == Long.class)
                  {
                     // For Long and Integer columns a SQL NULL also becomes 0, because getLong and
                     // getInt return 0 for NULL.
                     row[m] = new Long(resultSet.getLong(m + 1));
                  }
                  else if (leaf.getType() == Integer.class)
                  {
                     row[m] = new Integer(resultSet.getInt(m + 1));
                  }
                  else if (leaf.getType() == String.class)
                  {
                     row[m] = resultSet.getString(m + 1);
                  }
                  else if (leaf.getType() == Timestamp.class)
                  {
                     row[m] = new Timestamp(resultSet.getLong(m + 1));
                  }
                  else 
                  {
                     // Any other type falls back to the object the driver returns.
                     row[m] = resultSet.getObject(m + 1);
                  }
                  if (log.isDebugEnabled())
                  {
                     log.debug("Retrieving row " + row[m]);
                  }
               }
               rows.add(row);
            }
         }
         // Rows dropped for lack of permission are missing here, so the output can have fewer rows
         // than the result set.
         Object[][] rowSet = convertRowsToRowSet(rows);
         LogUtils.exitInternal(log, "evaluateResultSet()");
         return rowSet;
      }
      catch (SQLException e)
      {
         // SQL errors are logged only at debug level and then rethrown unchecked.
         log.debug(e);
         throw new RuntimeException(e);
      }
   }

   /**
    * @see org.eclipse.stardust.reporting.common.View#getQueryString(java.util.List, java.lang.Object[])
    */
   public String getQueryString(List<IModel> models, Object[] parameterValues)
   {
      // The query has the form "select <group columns>, ai.model from <tables> where <where
      // string>", and the where part is left out when it is blank.
      LogUtils.enterInternal(log, "getQueryString()");
      StringBuffer queryString = new StringBuffer();
      queryString.append("select ");
      queryString.append(getSelectString());
      queryString.append(", ");
      // ai.model is appended after the group columns so that it lands at position 9, where
      // evaluateResultSet reads it.
      queryString.append(DbUtils.getColumnList(DbUtils.getCurrentDbDescriptor(), new IDbColumn[] {new DbColumn("model", "ai")}));
      queryString.append(" from ");
      queryString.append(getFromString());
      String whereClause = getWhereString(parameterValues);
      if ((null != whereClause) && (whereClause.trim().length() > 0))
      {
         queryString.append(" where ");
         queryString.append(whereClause);
      }
      LogUtils.exitInternal(log, "getQueryString()");
      return queryString.toString();
   }
}
