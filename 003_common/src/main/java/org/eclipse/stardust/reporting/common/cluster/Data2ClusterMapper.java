package org.eclipse.stardust.reporting.common.cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.stardust.reporting.common.DataJoinInfo;
import org.eclipse.stardust.reporting.common.IDataColumn;
import org.eclipse.stardust.reporting.common.View;

/**
 * Maps data columns to their value tables. No data cluster is configured, so every column reads
 * its values from the data value tables, through its own select, join and filter fragments.
 */
public class Data2ClusterMapper implements IData2ClusterMapper
{
   private final Object[] parameterValues;

   private final boolean useOuterJoins;

   private final Map<IDataColumn, List<DataJoinInfo>> joinInfos;

   /**
    * @param joinInfos the data of each column in each model, as its join needs them
    */
   public Data2ClusterMapper(View view, List<? extends IDataColumn> dataColumns,
         Object[] parameterValues, boolean useOuterJoins,
         Map<IDataColumn, List<DataJoinInfo>> joinInfos)
   {
      this.parameterValues = parameterValues;
      this.useOuterJoins = useOuterJoins;
      this.joinInfos = joinInfos;
   }

   public String getSelectFragment(IDataColumn column)
   {
      return column.getSelectFragment();
   }

   public String getAnsiJoinFragment(IDataColumn column)
   {
      return column.getAnsiJoin(joinInfos.get(column), useOuterJoins);
   }

   public String getDataValueFilter(IDataColumn column)
   {
      return column.getDataValueFilter(parameterValues);
   }

   public boolean foundClusterConfig()
   {
      return false;
   }

   public List<String> getClusterJoins()
   {
      return new ArrayList<String>();
   }
}
