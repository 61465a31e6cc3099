/*
 * Builds the "Path" report: for each process definition it lists every start-to-end route through
 * the activity graph with a duration figure for the instances that visited every activity on that
 * route. executeQuery reads all activity instances joined with their activity, process definition
 * and process instance, sorted so that each instance's rows and each definition's instances arrive
 * together. collectAllPathes and traversePathes enumerate a definition's routes,
 * onProcessInstanceChange adds one summed duration per fully visited route of a finished instance,
 * and onProcessDefinitionChange turns the collected Cumulants into report rows. The read loop
 * keeps the current definition, instance, route list and maps as shared state and flushes them on
 * each change.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.engine.api.model.IActivity;
import org.eclipse.stardust.engine.api.model.IModel;
import org.eclipse.stardust.engine.api.model.IProcessDefinition;
import org.eclipse.stardust.engine.api.model.ITransition;
import org.eclipse.stardust.engine.api.runtime.QueryService;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManagerFactory;
import org.eclipse.stardust.engine.core.runtime.utils.Authorization2;
import org.eclipse.stardust.engine.core.runtime.utils.AuthorizationContext;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class PathView extends View
{
   /**
    * One-based result set positions: 1 is m.id, 5 is pd.model and 6 is the lastModificationTime
    * minus startTime difference; positions 2, 3 and 4 hold pd.id, ad.id and pi.oid and are read by
    * number.
    */
   private static final int COL_IDX_MODEL_ID = 1;
   private static final int COL_IDX_MODEL = 5;
   
   private static final int COL_IDX_DIFF = 6;

   private static Logger log = LogUtils.getLogger(PathView.class);
   
   /**
    * The three parameters get indexes 0, 1 and 2 in this order, which getModelIdParameter and
    * getModelOidParameter rely on. Only the process id is bound to a column, pd.id.
    */
   public PathView()
   {
      super("LogEntry"); //$NON-NLS-1$
      IDbColumn pId = new DbColumn("id", "pd"); //$NON-NLS-1$ //$NON-NLS-2$
      addParameter(ReportingCommon_Messages.ColumnProcessId, String.class,
               false, Parameter.STRING_DEFAULT_VALUE, pId.getQualifiedName());
      
      addParameter("ModelID", String.class, false,   //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);

      addParameter("ModelOID", String.class, false,   //$NON-NLS-1$
            Parameter.STRING_DEFAULT_VALUE, null);
   }

   /**
    * These four columns match the four cells of each row built in onProcessDefinitionChange: model
    * id, process id, joined activity ids and duration.
    */
   protected void createDefaultFields()
   {
      addGroupColumn(new GroupColumn(this, "Model", ReportingCommon_Messages.ColumnModel, String.class));  //$NON-NLS-1$
      addGroupColumn(new GroupColumn(this, "ProcessID",  //$NON-NLS-1$
            ReportingCommon_Messages.ColumnProcessId, String.class));
      addGroupColumn(new GroupColumn(this, "ActivityIDs", //$NON-NLS-1$
            ReportingCommon_Messages.ColumnActivityIds, String.class));
      addGroupColumn(new GroupColumn(this, "Duration",  //$NON-NLS-1$
            ReportingCommon_Messages.ColumnDuration, Long.class));
   }

   protected String getModelIdParameter(Object[] parameters)
   {
      return (String) parameters[1];
   }

   protected String getModelOidParameter(Object[] parameters)
   {
      return (String) parameters[2];
   }

   public String getReportType()
   {
      return "Path"; //$NON-NLS-1$
   }

   /**
    * An empty list, so this report offers no user-defined data columns.
    */
   public List allowsUserDefinedDataColumns()
   {
      List classList = new ArrayList();
      return classList;
   }

   /**
    * Rows must arrive ordered by definition, then instance, then activity, because the loop treats
    * any change in pi.oid or pd.id as the end of a group. Every exception, including the
    * RuntimeException for an unknown process definition, is rethrown as
    * ProcessDatabaseQueryException.
    */
   public Object[][] executeQuery(List<IModel> allDeployedModels, Connection connection, Object[] parameterValues)
         throws ProcessDatabaseQueryException
   {
      if (log.isDebugEnabled())
      {
         log.debug("=> executeQuery()"); //$NON-NLS-1$
      }
      PreparedStatement ps = null;
      ResultSet rs = null;

      try
      {
         List rows = new ArrayList();

		 DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
		
		 // m.id, pd.id, ad.id, pi.oid, pd.model
		 String selectList = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				 new DbColumn("id", "m"), //$NON-NLS-1$ //$NON-NLS-2$
				 new DbColumn("id", "pd"), //$NON-NLS-1$ //$NON-NLS-2$
				 new DbColumn("id", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
				 new DbColumn("oid", "pi"), //$NON-NLS-1$ //$NON-NLS-2$
				 new DbColumn("model", "pd")}); //$NON-NLS-1$ //$NON-NLS-2$
		
		StringBuffer buffer = new StringBuffer(500);
         buffer.append("select ").append(selectList); //$NON-NLS-1$
         
         // ai.lastModificationTime - ai.startTime
         IDbColumn lastMod = new DbColumn("lastModificationTime", "ai"); //$NON-NLS-1$ //$NON-NLS-2$
         IDbColumn startTime = new DbColumn("startTime", "ai"); //$NON-NLS-1$ //$NON-NLS-2$
         // The sixth column is the activity instance duration as the raw difference of the two
         // time columns, in whatever unit they are stored.
         buffer.append(", ").append(lastMod).append("-").append(startTime); //$NON-NLS-1$ //$NON-NLS-2$

         // from activity_instance ai
         // inner join activity ad on ai.activity = ad.oid AND ai.model = ad.model
         buffer.append(" from ").append(getCurrentPartitionSqlFragment( //$NON-NLS-1$
                 getQualifiedTableName("activity_instance"), //$NON-NLS-1$
                 "ai")); //$NON-NLS-1$

         String predicate1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
        		 new DbColumn("activity", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("oid", "ad")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         String predicate2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
        		 new DbColumn("model", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("model", "ad")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         
         buffer.append(" inner join ").append(getQualifiedTableName("activity")) //$NON-NLS-1$ //$NON-NLS-2$
           .append(' ').append("ad") //$NON-NLS-1$
           .append(DbUtils.getAndOnFragment(predicate1, predicate2));
         
         // inner join process_definition pd on ad.processDefinition = pd.oid AND ad.model = pd.model
         predicate1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
        		 new DbColumn("processDefinition", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("oid", "pd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         predicate2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
        		 new DbColumn("model", "ad"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("model", "pd")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         buffer.append(" inner join ").append(getQualifiedTableName("process_definition")) //$NON-NLS-1$ //$NON-NLS-2$
           .append(' ').append("pd") //$NON-NLS-1$
           .append(DbUtils.getAndOnFragment(predicate1, predicate2));
         
         // inner join process_instance pi on ai.processInstance = pi.oid
         predicate1 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
        		 new DbColumn("processInstance", "ai"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("oid", "pi")}, " = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         buffer.append(" inner join ").append(getQualifiedTableName("process_instance")) //$NON-NLS-1$ //$NON-NLS-2$
           .append(' ').append("pi") //$NON-NLS-1$
           .append(DbUtils.getOnFragment(predicate1));

         // order by pd.id, pi.oid, ad.id
         String order = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
        		 new DbColumn("id", "pd"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("oid", "pi"), //$NON-NLS-1$ //$NON-NLS-2$
        		 new DbColumn("id", "ad")}); //$NON-NLS-1$ //$NON-NLS-2$
         
  
         // The model and parameter filters must come before "order by" to keep the SQL valid.
         String modelSelectionFragment = getModelSelectionFragment(" WHERE ", parameterValues); //$NON-NLS-1$
         buffer.append(modelSelectionFragment);
         String parameterFilters = getWhereString(parameterValues);
         if (parameterFilters.length() > 0)
         {
            buffer.append(modelSelectionFragment.length() == 0 ? " WHERE " : " AND ") //$NON-NLS-1$ //$NON-NLS-2$
                  .append(parameterFilters);
         }

         buffer.append(" order by ").append(order); //$NON-NLS-1$
         ps = connection.prepareStatement(buffer.toString());
         if (log.isDebugEnabled())
         {
            log.debug("Executing query: " + buffer.toString()); //$NON-NLS-1$
         }
         rs = SqlUtils.performQuery(ps, buffer.toString());

         IProcessDefinition processDefinition = null;
         long processInstanceOID = 0L;
         String modelId = null;
         long modelOid = 0L;
         // Activity id to duration for the current process instance; a later row with the same
         // activity id replaces the earlier value.
         Map durationMap = new TreeMap();
         // Stays empty while the user may not read the current definition, so no durations are
         // accumulated and no rows are produced for it.
         List pathes = Collections.EMPTY_LIST;
         // Keyed by the route list itself, so List equality on the activity elements matches a
         // route to its Cumulants.
         Map pathCumulants = new HashMap();
         boolean initLoginData = initLoginData();
         boolean canFetchProcessDefinition = true;
         while (rs.next())
         {

            if (log.isDebugEnabled())
            {
               log.debug(rs.getString(2) + " " + rs.getString(3) + " " + //$NON-NLS-1$ //$NON-NLS-2$
                     rs.getLong(4) + " " + rs.getLong(6)); //$NON-NLS-1$
            }

            // Only the first row enters here; it sets up model, definition, routes and instance so
            // that the change checks below are false for that row.
            if (null == processDefinition)
            {
               IModel model = findModelByOID(allDeployedModels,
                        rs.getInt(COL_IDX_MODEL));
               modelId = rs.getString(COL_IDX_MODEL_ID);
               modelOid = rs.getLong(COL_IDX_MODEL);
               processDefinition = model.findProcessDefinition(rs.getString(2));
               if (null == processDefinition)
               {
                  throw new RuntimeException(
                        NLS.bind(ReportingCommon_Messages.ExceptionCannotFindProcessDefinition,
                              rs.getString(2)));
               }
               if(initLoginData)
               {
                  // With login data present, the route list is built only when the user holds the
                  // getAllProcessDefinitions permission for this model.
                  AuthorizationContext authorizationContext = AuthorizationContext.create(QueryService.class, "getAllProcessDefinitions", new Class[0]); //$NON-NLS-1$
                  authorizationContext.setModel(rs.getInt(COL_IDX_MODEL));
                  canFetchProcessDefinition = Authorization2.hasPermission(authorizationContext);
               }
               if (canFetchProcessDefinition)
               {
                  pathes = collectAllPathes(processDefinition);
               }
               processInstanceOID = rs.getLong(4);
            }

            // The instance check runs before the definition check, so the last instance of the old
            // definition is added to pathCumulants before that definition's rows are written.
            if (processInstanceOID != rs.getLong(4))
            {
               if (log.isDebugEnabled())
               {
                  log.debug("New process instance " + rs.getLong(4)); //$NON-NLS-1$
               }

               onProcessInstanceChange(pathes, durationMap, pathCumulants);
               processInstanceOID = rs.getLong(4);
               durationMap.clear();
            }

            if ( !processDefinition.getId().equals(rs.getString(2)))
            {
               if (log.isDebugEnabled())
               {
                  log.debug("New process definition " + rs.getString(2)); //$NON-NLS-1$
               }

               if(initLoginData)
               {
                  AuthorizationContext authorizationContext = AuthorizationContext.create(QueryService.class, "getAllProcessDefinitions", new Class[0]); //$NON-NLS-1$
                  // modelOid still holds the outgoing definition's model here, so this check
                  // decides whether the old definition's rows are emitted.
                  authorizationContext.setModel(modelOid);
                  canFetchProcessDefinition = Authorization2.hasPermission(authorizationContext);
               }
               if(canFetchProcessDefinition)
               {
                  onProcessDefinitionChange(modelId, pathes, pathCumulants, processDefinition, rows);
               }
               // Cleared even when no rows were emitted, so cumulants never carry over into the
               // next definition.
               pathCumulants.clear();
               
               IModel model = ModelManagerFactory.getCurrent().findModel(rs.getInt(COL_IDX_MODEL)); 
               modelId = rs.getString(COL_IDX_MODEL_ID);
               modelOid = rs.getLong(COL_IDX_MODEL);
               processDefinition = model.findProcessDefinition(rs.getString(2));
               if (null == processDefinition)
               {
                  throw new RuntimeException(
                        NLS.bind(ReportingCommon_Messages.ExceptionCannotFindProcessDefinition,
                              rs.getString(2)));
               }
               if(initLoginData)
               {
                  AuthorizationContext authorizationContext = AuthorizationContext.create(QueryService.class, "getAllProcessDefinitions", new Class[0]); //$NON-NLS-1$
                  authorizationContext.setModel(rs.getInt(COL_IDX_MODEL));
                  canFetchProcessDefinition = Authorization2.hasPermission(authorizationContext);
               }
               if (canFetchProcessDefinition)
               {
                  pathes = collectAllPathes(processDefinition);
               }
               else
               {
                  // Without permission the previous definition's routes must not be reused for the
                  // new one.
                  pathes = Collections.EMPTY_LIST;
               }
            }

            // Recorded after any flush, so the duration lands in the new instance's map.
            durationMap.put(rs.getString(3), new Long(rs.getLong(COL_IDX_DIFF)));
         }

         // Flushes the last instance and the last definition, which no later row could trigger.
         // With no rows at all, pathes is empty and nothing is added.
         onProcessInstanceChange(pathes, durationMap, pathCumulants);
         onProcessDefinitionChange(modelId, pathes, pathCumulants, processDefinition, rows);
         
         if (log.isDebugEnabled())
         {
            log.debug("All " + rows.size() + " pathes computed");  //$NON-NLS-1$//$NON-NLS-2$
         }
         
         return convertRowsToRowSet(rows);
      }
      catch (Exception e)
      {
         log.error(e);
         throw new ProcessDatabaseQueryException(e);
      }
      finally
      {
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
      }
   }

   /**
    * Only the first activity found without incoming transitions is used as the start; the result
    * is empty if every activity has an incoming transition.
    */
   private List collectAllPathes(IProcessDefinition processDefinition)
   {
      if (log.isDebugEnabled())
      {
         log.debug("=> collectAllPathes(" + processDefinition.getId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      List pathes = new ArrayList();

      Iterator activities = processDefinition.getAllActivities();
      IActivity startActivity = null;

      while (activities.hasNext())
      {
         startActivity = (IActivity) activities.next();

         if ( !startActivity.getAllInTransitions().hasNext())
         {
            return traversePathes(startActivity, pathes, new ArrayList());
         }
      }

      return pathes;
   }

   /**
    * Depth-first walk. A path ends at an activity without outgoing transitions and is then
    * appended to pathes. The first outgoing transition continues on currentPath itself, and each
    * further one gets a copy of currentPath as it was at this activity. A transition back to an
    * activity already on the path ends that branch without adding a path.
    */
   private List traversePathes(IActivity activity, List pathes, List currentPath)
   {
      if (log.isDebugEnabled())
      {
         log.debug("=> traversePathes(" + activity.getId() + ", List pathes, List currentPath)");  //$NON-NLS-1$//$NON-NLS-2$
      }
      if (currentPath.contains(activity))
      {
         return pathes;
      }
      currentPath.add(activity);

      Iterator iterator = activity.getAllOutTransitions();

      if ( !iterator.hasNext())
      {
         pathes.add(currentPath);
         return pathes;
      }
      else
      {
         int n = 0;
         // The copy is taken before the first branch runs, because that branch extends currentPath
         // in place and later branches must start from the route up to this activity. Example: at
         // A with transitions to B and C, B's branch grows [A] into [A, B, ...], while C's branch
         // starts from a fresh [A].
         List pathToHere = (List) ((ArrayList) currentPath).clone();
         while (iterator.hasNext())
         {
            ITransition transition = (ITransition) iterator.next();
            if (0 == n)
            {
               traversePathes(transition.getToActivity(), pathes, currentPath);
            }
            else
            {
               traversePathes(transition.getToActivity(), pathes, (List) ((ArrayList) pathToHere).clone());
            }
            ++n;
         }
      }

      return pathes;
   }

   /**
    * For each route, sums the durations of its activities in the finished instance; a route with
    * any activity absent from durationMap is skipped. Example: route [A, B] with durations A=10
    * and B=20 adds 30 to that route's Cumulants, while route [A, C] is skipped if C never ran.
    */
   private void onProcessInstanceChange(List pathes, Map durationMap, Map pathCumulants)
   {
      if (log.isDebugEnabled())
      {
         log.debug("=> onProcessInstanceChange(List pathes, Map durationMap, Map pathCumulants)");  //$NON-NLS-1$
      }

      for (int n = 0; n < pathes.size(); ++n)
      {
         List path = (List) pathes.get(n);
         boolean pathTraversed = true;
         long totalPathDuration = 0;

         for (int m = 0; m < path.size(); ++m)
         {
            IActivity activity = (IActivity) path.get(m);
            Long duration = (Long) durationMap.get(activity.getId());
            if (null != duration)
            {
               totalPathDuration += duration.longValue();
            }
            else
            {
               pathTraversed = false;
               if (log.isDebugEnabled())
               {
                  log.debug("Unvisited activity " + activity.getId()); //$NON-NLS-1$
               }

               break;
            }
         }

         if (pathTraversed)
         {
            Cumulants cumulants = (Cumulants) pathCumulants.get(path);
            if (null == cumulants)
            {
               cumulants = new Cumulants();
               pathCumulants.put(path, cumulants);
            }

            if (log.isDebugEnabled())
            {
               log.debug("Adding path duration " + totalPathDuration); //$NON-NLS-1$
            }

            cumulants.addValue(totalPathDuration);
         }
      }
   }

   /**
    * Emits one row per route that received at least one value; routes with no fully visited
    * instance produce no row.
    */
   private void onProcessDefinitionChange(String modelId, List pathes, Map pathCumulants,
         IProcessDefinition processDefinition, List rows)
   {
      if (log.isDebugEnabled())
      {
         log.debug("=> onProcessInstanceChange(List pathes, Map durationMap, Map pathCumulants)"); //$NON-NLS-1$
      }

      String procId = null;
      if (null != processDefinition)
      {
         procId = processDefinition.getId();
      }
      
      log.debug("onProcessDefinitionChange(List pathes, Map pathCumulants, " + procId +  //$NON-NLS-1$
            ", Vector rows)"); //$NON-NLS-1$

      for (int n = 0; n < pathes.size(); ++n)
      {
         List path = (List) pathes.get(n);
         Cumulants cumulants = (Cumulants) pathCumulants.get(path);

         if (log.isDebugEnabled())
         {
            log.debug("path = " + path); //$NON-NLS-1$
            log.debug("cumulants = " + cumulants);//$NON-NLS-1$
         }
         if (null != cumulants)
         {
            cumulants.resume();

            Object[] row = new Object[4];
            StringBuffer activityIDs = new StringBuffer();

            // Cells 0 to 3 follow the column order set in createDefaultFields; the activity ids
            // are joined with ", ", e.g. "A, B, D".
            row[COL_IDX_MODEL_ID - 1] = modelId;
            row[1] = procId;
            if (log.isDebugEnabled())
            {
               log.debug("Process " + row[COL_IDX_MODEL_ID - 1]);//$NON-NLS-1$
            }
            for (int m = 0; m < path.size(); ++m)
            {
               IActivity activity = (IActivity) path.get(m);
               if (0 != m)
               {
                  activityIDs.append(", "); //$NON-NLS-1$
               }

               activityIDs.append(activity.getId());
            }

            row[2] = activityIDs.toString();
            row[3] = cumulants.getAverage();
            if (log.isDebugEnabled())
            {
               log.debug("Adding row[" + row[0] + ", " + row[1] + ", " + row[2] + "]");//$NON-NLS-2$ //$NON-NLS-1$
            }
            rows.add(row);
         }
      }
   }
}
