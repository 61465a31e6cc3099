package org.eclipse.stardust.reporting.common;

import java.util.List;

/**
 * A data column that supplies the select, join, filter and alias fragments of a generated SQL
 * query.
 */
public interface IDataColumn
{
   String getDataId();

   String getModelId();

   String getAttributeName();

   boolean isNumeric();

   Parameter getValueFilterParameter();

   String getSelectFragment();

   String getAnsiJoin(List<DataJoinInfo> dataJoinInfos, boolean leftJoin);

   String getAliasedColumn();

   /**
    * Creates the data value filter expression.
    * 
    * @param parameterValues
    *           the parameter values used for the filter
    */
   String getDataValueFilter(Object[] parameterValues);

   String getAlias();
}
