/*
 * Keeps a process-wide snapshot of the enabled deployed models of a partition and flushes the
 * engine's model cache when that set changes. Each updateCachesIfNecessary call queries the model
 * table and compares the rows with the previous snapshot by OID and deployment stamp. It then
 * replaces the snapshot and, if anything differed, releases the current partition-local model
 * manager and reloads the active model. The snapshot is a static map behind a lazily created
 * singleton. The update method is synchronized on that instance, so snapshot swaps cannot
 * interleave.
 */
package org.eclipse.stardust.reporting.common.beans.cache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.stardust.common.Action;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManager;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManagerBean;
import org.eclipse.stardust.engine.core.runtime.beans.ModelManagerFactory;
import org.eclipse.stardust.reporting.common.LogUtils;
import org.eclipse.stardust.reporting.common.Logger;
import org.eclipse.stardust.reporting.common.PartitionInfo;
import org.eclipse.stardust.reporting.common.beans.IModelInfo;
import org.eclipse.stardust.reporting.common.beans.IModelInfoImpl;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public final class EngineCacheManager
{
   private static final Logger log = LogUtils.getLogger(EngineCacheManager.class);

   /**
    * Keyed by model OID. It starts empty, so the first update with any model rows counts as a
    * change. A first update with zero rows does not.
    */
   private static Map<Long, IModelInfo> deployedModelsInfo = new HashMap<Long, IModelInfo>();

   private static EngineCacheManager instance = null;

   private EngineCacheManager()
   {
   }

   /**
    * Synchronized so that concurrent first calls cannot create two instances.
    */
   public static synchronized EngineCacheManager getInstance()
   {
      if (instance == null)
      {
         instance = new EngineCacheManager();
      }

      return instance;
   }

   /**
    * The caller owns the connection and it is not closed here. A query failure throws before the
    * snapshot is touched, so the old snapshot survives.
    */
   public synchronized void updateCachesIfNecessary(Connection connection,
         PartitionInfo partitionInfo, String schemaName)
   {
      Map<Long, IModelInfo> oldDeployedModelsInfo = deployedModelsInfo;
      Map<Long, IModelInfo> newDeployedModelsInfo = getDeployedModelsInfo(connection,
            partitionInfo, schemaName);
      // The comparison runs before the assignment below, which would otherwise overwrite the old
      // snapshot it needs.
      boolean modelsChanged = modelsChanged(oldDeployedModelsInfo, newDeployedModelsInfo);
      deployedModelsInfo = newDeployedModelsInfo;
      if (modelsChanged)
      {
         // release the partition's cached models and load the active one again
         new FlushModelManagerAction(ModelManagerFactory.getCurrent()).execute();
         ModelManagerFactory.getCurrent().findActiveModel(); 
      }   
   }
   
   private boolean modelsChanged(Map<Long, IModelInfo> oldModelsInfo,
         Map<Long, IModelInfo> newModelsInfo)
   {
      // Sizes are compared first. With equal sizes, every old OID present in the new map also
      // rules out extra new OIDs. Example: old {1:10, 2:20} against new {1:10, 3:30} finds OID 2
      // missing and returns true. Old {1:10} against new {1:11} returns true on the stamp.
      if (oldModelsInfo.size() != newModelsInfo.size())
      {
         return true;
      }

      for (Iterator iterator = oldModelsInfo.keySet().iterator(); iterator.hasNext();)
      {
         long modelKey = (Long) iterator.next();
         IModelInfo oldModelInfo = oldModelsInfo.get(modelKey);
         IModelInfo newModelInfo = newModelsInfo.get(modelKey);

         if (newModelInfo == null
               || oldModelInfo.getDeploymentStamp() != newModelInfo.getDeploymentStamp())
         {
            return true;
         }
      }

      return false;
   }
   
   private Map<Long, IModelInfo> getDeployedModelsInfo(Connection connection,
         PartitionInfo partitionInfo, String schemaName)
   {
      Map<Long, IModelInfo> modelIdMap = new HashMap<Long, IModelInfo>();

      PreparedStatement ps = null;
      ResultSet rs = null;

      try
      {
         StringBuffer buffer = new StringBuffer(100);
         DBDescriptor dbDescriptor = DbUtils.getDbDescriptor(connection);

         // The query below selects six columns from the schema's model table, alias "m". It keeps
         // only rows of this partition's OID whose disabled flag is false, and both values are
         // bound as parameters.
         DbColumn modelTable = new DbColumn("model", schemaName, "m");
         DbColumn disabledColumnName = new DbColumn("disabled", "m");
         DbColumn modelPartionColumnName = new DbColumn("partition", "m");

         int partitionOid = partitionInfo.getPartitionOid();

         String selectList = DbUtils.getColumnList(dbDescriptor,
               new IDbColumn[] {new DbColumn("oid", "m"), new DbColumn("id", "m"),
                     new DbColumn("version", "m"), new DbColumn("validFrom", "m"),
                     new DbColumn("validTo", "m"),
                     new DbColumn("deploymentStamp", "m")});

         buffer.append("select ").append(selectList).append(" from ").append(
               modelTable.getQualifiedNameWithAlias()).append(" where ").append(
               modelPartionColumnName).append(" = ?").append(" and ").append(
               disabledColumnName).append(" = ?");
         ps = connection.prepareStatement(buffer.toString());
         ps.setInt(1, partitionOid);
         ps.setBoolean(2, false);
         rs = SqlUtils.performQuery(ps, buffer.toString());

         // Columns are read by label. A repeated OID would overwrite the earlier entry in the map.
         while (rs.next())
         {
            long modelOID = rs.getLong("oid");
            String modelId = rs.getString("id");
            String version = rs.getString("version");
            long validFrom = rs.getLong("validFrom");
            long validTo = rs.getLong("validTo");
            long deploymentStamp = rs.getLong("deploymentStamp");

            IModelInfo deployedModel = new IModelInfoImpl();
            deployedModel.setOid(modelOID);
            deployedModel.setId(modelId);
            deployedModel.setVersion(version);
            deployedModel.setValidFrom(validFrom);
            deployedModel.setValidUntil(validTo);
            deployedModel.setDeploymentStamp(deploymentStamp);

            modelIdMap.put(modelOID, deployedModel);
         }

         return modelIdMap;
      }
      catch (Exception e)
      {
         log.error(e);

         throw new RuntimeException(e);
      }
      finally
      {
         SqlUtils.closeQuery(ps, rs);
      }
   }
   /**
    * Resolves the partition-local model manager when constructed. A partition instance is used as
    * is, a ModelManagerBean supplies its partition, and any other manager leaves the field null.
    */
   private static final class FlushModelManagerAction
         implements Action<Object>, Serializable
   {
      private static final long serialVersionUID = 1L;

      private final ModelManager partitionLocalModelManager;

      public FlushModelManagerAction(ModelManager modelManager)
      {
         if (modelManager instanceof ModelManagerBean.ModelManagerPartition)
         {
            this.partitionLocalModelManager = modelManager;
         }
         else if (modelManager instanceof ModelManagerBean)
         {
            this.partitionLocalModelManager = ((ModelManagerBean) modelManager).getModelManagerPartition();
         }
         else
         {
            this.partitionLocalModelManager = null;
         }
      }

      /**
       * Releases the resolved partition only when one was found, which makes the action a no-op
       * otherwise. It always returns null.
       */
      public Object execute()
      {
         if (null != partitionLocalModelManager)
         {
            ((ModelManagerBean.ModelManagerPartition) partitionLocalModelManager).release();
         }
         return null;
      }
   }
}
