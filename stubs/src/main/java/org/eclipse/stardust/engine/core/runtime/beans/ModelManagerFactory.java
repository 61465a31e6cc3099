package org.eclipse.stardust.engine.core.runtime.beans;

import java.sql.Connection;

/**
 * Stand-in for the process engine's model manager factory. The engine binds its audit trail to
 * the current call; here the caller hands over the connection, schema and partition to read.
 */
public class ModelManagerFactory
{
   private static final ModelManagerBean current = new ModelManagerBean();

   public static ModelManager getCurrent()
   {
      return current;
   }

   public static void setAuditTrail(Connection connection, String schemaName, int partitionOid)
   {
      current.bind(connection, schemaName, partitionOid);
   }

   private ModelManagerFactory()
   {
   }
}
