/*
 * Resolves the numeric OID of a reporting partition from its string id by reading the partition
 * table once over a JDBC connection. The id comes from the constructor, or else from the
 * CARNOT_REPORTING_PARTITION configuration parameter, or else the sole partition in the audit
 * trail is taken. getPartitionOid triggers the lookup on its first call and caches the result, and
 * the connection serves only that lookup.
 */
package org.eclipse.stardust.reporting.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.config.Parameters;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class PartitionInfoImpl implements PartitionInfo
{
   /**
    * Name of the configuration parameter read when no partition id is passed in.
    */
   public static final String CARNOT_REPORTING_PARTITION = "CARNOT_REPORTING_PARTITION"; //$NON-NLS-1$
      
   private static final Logger log = LogUtils.getLogger(PartitionInfoImpl.class);

   /**
    * Stays non-null until the lookup succeeds; getPartitionOid uses it as the "not yet resolved"
    * flag.
    */
   private Connection connection;
   private String partitionId;
   private int partitionOid;
   private View.TableQualifier tableQualifier;
   private DBDescriptor dbDescriptor;
   
   public PartitionInfoImpl(String partitionId, Connection connection, View.TableQualifier tableQualifier, DBDescriptor dbDescriptor)
   {
	   this.partitionId = partitionId;
	   this.connection = connection;
	   this.tableQualifier = tableQualifier;
	   this.dbDescriptor = dbDescriptor;
   }
   
   public PartitionInfoImpl(String partitionId, Connection connection, View.TableQualifier tableQualifier)
   {
	   this(partitionId, connection, tableQualifier, null);
   }
   
   public String getPartitionId()
   {
      return partitionId;
   }

   /**
    * Synchronized so that concurrent first calls run the query only once. If evaluatePartitionOid
    * throws, connection stays set and the next call retries the lookup.
    */
   public synchronized int getPartitionOid()
   {
      if (null != connection)
      {
         evaluatePartitionOid();
         // allow the connection to be garbage collected
         connection = null;
      }

      return partitionOid;
   }
   
   private void evaluatePartitionOid() {
	   // The four-argument constructor may receive a null descriptor, and the three-argument one
	   // always passes null, so the current descriptor is used in that case.
	   if (dbDescriptor == null) {
		   dbDescriptor = DbUtils.getCurrentDbDescriptor();
	   }
	   
      PreparedStatement statement = null;
      try
      {
         StringBuffer buffer = new StringBuffer();
         
         String partitionTable = 
        	 tableQualifier.getQualifiedTableName(dbDescriptor.quoteIdentifier("partition")); //$NON-NLS-1$
         
		 String selectList = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
				 new DbColumn("oid"), new DbColumn("id")}); //$NON-NLS-1$ //$NON-NLS-2$
         
         buffer.append("SELECT ").append(selectList).append(" FROM ") //$NON-NLS-1$ //$NON-NLS-2$
               .append(partitionTable);
         statement = connection.prepareStatement(buffer.toString());
         statement.execute();
         ResultSet resultSet = statement.getResultSet();
         
         // Maps partition id to OID; a duplicate id keeps the OID of the last row read.
         Map partitions = new HashMap();
         while (resultSet.next())
         {
        	 partitions.put(resultSet.getString(2), new Integer(resultSet.getInt(1)));
         }
         
         if (partitions.isEmpty()) {
        	 throw new RuntimeException(ReportingCommon_Messages.NoPartitionInAuditTrail);
         }
         
         // Resolution example: with no id given, no parameter set and partitions {"default"=1},
         // the single key "default" is chosen and the OID becomes 1; with two partitions and
         // neither id nor parameter, it fails.
         if (StringUtils.isEmpty(partitionId)) {
        	 partitionId = Parameters.instance().getString(CARNOT_REPORTING_PARTITION);
        	 if (StringUtils.isEmpty(partitionId)) {
	        	 if (1 != partitions.size()) {
	        		 throw new RuntimeException(ReportingCommon_Messages.PartitionNeedsToBeSpecified);
	        	 }
	        	 partitionId = (String) partitions.keySet().iterator().next();
        	 }
         }
         
         // Also rejects an id, given explicitly or via the parameter, that names no existing
         // partition.
         if ( !partitions.containsKey(partitionId)) {
        	 String errorMsg = NLS.bind(ReportingCommon_Messages.SpecifiedPartitionDoesNotExist, partitionId);
        	 throw new RuntimeException(errorMsg);
         }
         
         partitionOid = ((Integer) partitions.get(partitionId)).intValue();
         
      }
      catch (SQLException e)
      {
         // SQL errors are wrapped unchecked, so callers of getPartitionOid see a RuntimeException.
         log.error(e);
         throw new RuntimeException(e);
      }
      finally
      {
         if (null != statement)
         {
            try
            {
               statement.close();
            }
            catch (SQLException x)
            {
               log.error(x);
               throw new RuntimeException(x);
            }
         }
      }
   }
   
}
