package org.eclipse.stardust.reporting.common.utils.sql.legacy;

import java.util.List;

import org.eclipse.stardust.reporting.common.IDataColumn;
import org.eclipse.stardust.reporting.common.cluster.IData2ClusterMapper;

/**
 * The joins that reach the values of data columns, one per column that needs one, as the mapper
 * writes them.
 */
public class DataColumnJoinStructure
{
   private final StringBuffer joins = new StringBuffer();

   public DataColumnJoinStructure(IData2ClusterMapper dataMapper, List<IDataColumn> dataColumns)
   {
      for (IDataColumn column : dataColumns)
      {
         String join = dataMapper.getAnsiJoinFragment(column);
         if (join != null)
         {
            joins.append(" ").append(join); //$NON-NLS-1$
         }
      }
   }

   public String toString()
   {
      return joins.toString();
   }
}
