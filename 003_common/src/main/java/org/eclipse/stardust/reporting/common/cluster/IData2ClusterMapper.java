package org.eclipse.stardust.reporting.common.cluster;

import java.util.List;

import org.eclipse.stardust.reporting.common.IDataColumn;

/**
 * Maps data columns to the tables that hold their values: the data value table, or a data
 * cluster table where one is configured.
 */
public interface IData2ClusterMapper
{
   String getSelectFragment(IDataColumn column);

   /**
    * The join that reaches the column's values, or null when none is needed.
    */
   String getAnsiJoinFragment(IDataColumn column);

   String getDataValueFilter(IDataColumn column);

   boolean foundClusterConfig();

   List<String> getClusterJoins();
}
