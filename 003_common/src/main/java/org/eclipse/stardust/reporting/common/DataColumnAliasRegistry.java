/*
 * Hands out stable SQL aliases for data columns, so that each distinct column gets one name that
 * can be reused across a query's select, join and filter fragments.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Map;

import org.eclipse.stardust.common.CollectionUtils;
import org.eclipse.stardust.common.StringUtils;

/**
 * Registry for aliases referencing <code>DataColumn</code>.<br>
 * 
 */
public class DataColumnAliasRegistry
{
   private Map registry;

   public DataColumnAliasRegistry()
   {
      this.registry = CollectionUtils.newHashMap();
   }

   public void reset()
   {
      registry.clear();
   }

   public String getAlias(IDataColumn dataColumn)
   {
      // An alias of "DV_" plus the map size plus one is created on a miss, so the first column
      // gets DV_1 and the second DV_2; a repeated column gets its earlier alias; after reset
      // numbering starts again at DV_1.
      String alias = (String) registry.get(dataColumn);
      if (StringUtils.isEmpty(alias))
      {
         int idx = registry.size() + 1;
         alias = "DV_" + String.valueOf(idx);
         registry.put(dataColumn, alias);
      }
      
      return alias;
   }

}
