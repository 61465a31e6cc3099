package org.eclipse.stardust.reporting.common;

/**
 * The audit-trail partition a view reads.
 */
public interface PartitionInfo
{
   String getPartitionId();

   int getPartitionOid();
}
