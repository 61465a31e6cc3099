package org.eclipse.stardust.reporting.common.beans;

import org.eclipse.stardust.reporting.common.PartitionInfo;

/**
 * Where a query service finds the engine's data: the audit-trail partition and schema.
 */
public class EngineContext
{
   private final PartitionInfo partitionInfo;

   private final String schemaName;

   public EngineContext(PartitionInfo partitionInfo, String schemaName)
   {
      this.partitionInfo = partitionInfo;
      this.schemaName = schemaName;
   }
}
