package org.eclipse.stardust.reporting.common;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

/**
 * A data column over one leaf, given by its XPath, of a structured data. The data comes from the
 * column's provider, a {@link StructDataDescriptor}; the values from structured_data_value rows of
 * the XPath.
 */
public class StructDataColumn extends AbstractDataColumn implements IOneOfManyColumns
{
   private final String xpath;

   private ColumnProvider columnProvider;

   public StructDataColumn(View view, String name, String label, Class type, String xpath)
   {
      super(view, name, label, type, false, true);
      this.xpath = xpath;
      adjustViewCumulation();
   }

   public String getXpath()
   {
      return xpath;
   }

   public String getAttributeName()
   {
      return xpath;
   }

   public ColumnProvider getColumnProvider()
   {
      return columnProvider;
   }

   /**
    * Takes the data and model from the provider.
    */
   public void setColumnProvider(ColumnProvider columnProvider)
   {
      this.columnProvider = columnProvider;
      setDataId(((StructDataDescriptor) columnProvider).getDataId());
      setModelId(((StructDataDescriptor) columnProvider).getModelId());
   }

   /**
    * The type key, string value, number value and oid of the value.
    */
   public String getSelectFragment()
   {
      String alias = getAlias();
      return DbUtils.getColumnList(DbUtils.getCurrentDbDescriptor(), new IDbColumn[] {
            new DbColumn("type_key", alias), new DbColumn("string_value", alias), //$NON-NLS-1$ //$NON-NLS-2$
            new DbColumn("number_value", alias), new DbColumn("oid", alias)}); //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * Joins the values of the scope process instance at the XPath of each model's data.
    */
   public String getAnsiJoin(List<DataJoinInfo> dataJoinInfos, boolean useOuterJoin)
   {
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
      String alias = getAlias();
      StringBuffer join = new StringBuffer(useOuterJoin ? " left outer join " : " inner join "); //$NON-NLS-1$ //$NON-NLS-2$
      join.append(getView().getQualifiedTableName(
            dbDescriptor.quoteIdentifier("structured_data_value"))).append(' ').append(alias) //$NON-NLS-1$
            .append(" on (pi.scopeProcessInstance = ").append(alias).append(".processInstance and ("); //$NON-NLS-1$ //$NON-NLS-2$
      if (dataJoinInfos == null || dataJoinInfos.isEmpty())
      {
         join.append(alias).append(".xpath = -1"); //$NON-NLS-1$
      }
      for (int n = 0; dataJoinInfos != null && n < dataJoinInfos.size(); n++)
      {
         join.append(n == 0 ? "" : " or ").append(alias).append(".xpath = ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               .append(dataJoinInfos.get(n).getDataValueInfo().getXPathOid());
      }
      return join.append("))").toString(); //$NON-NLS-1$
   }

   public String getAliasedColumn()
   {
      return new DbColumn(isNumeric() || isBoolean() ? "number_value" : "string_value", //$NON-NLS-1$ //$NON-NLS-2$
            getAlias()).getQualifiedName();
   }

   /**
    * The comma separated values or-ed: numbers (true and false as 1 and 0) compared with the
    * number value, texts matched with like against the string value; "" when none is given.
    */
   public String getDataValueFilter(Object[] parameterValues)
   {
      StringBuffer filter = new StringBuffer();
      String[] values = parameterValues[getValueFilterParameter().getIndex() - 1].toString()
            .split(","); //$NON-NLS-1$
      for (int n = 0; n < values.length; n++)
      {
         String value = values[n].trim();
         if (value.length() == 0 || (!isNumeric() && !isBoolean() && value.equals("%"))) //$NON-NLS-1$
         {
            continue;
         }
         filter.append(filter.length() == 0 ? " (" : " or ").append(getAliasedColumn()); //$NON-NLS-1$ //$NON-NLS-2$
         if (isNumeric() || isBoolean())
         {
            filter.append(" = ").append(new BigDecimal( //$NON-NLS-1$
                  value.replaceAll("(?i:true)", "1").replaceAll("(?i:false)", "0"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
         }
         else
         {
            filter.append(" like '").append(value.replace("'", "''")).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
         }
      }
      return filter.length() == 0 ? "" : filter.append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
   }
}
