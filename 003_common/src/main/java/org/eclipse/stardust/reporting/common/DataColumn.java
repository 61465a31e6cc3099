package org.eclipse.stardust.reporting.common;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

/**
 * Reads its values from a data_value table joined under this column's alias; numeric and boolean
 * columns use number_value, all others string_value.
 */
public class DataColumn extends AbstractDataColumn
{
   private static final long serialVersionUID = 1L;

   private static Logger log = LogUtils.getLogger(DataColumn.class);

   /**
    * <pre>
    * 	<b>This is an internal constructor</b>.
    * 	To create a DataColumn use <code>DataColumnProvider</code> or <code>DataColumnsProvider</code> 
    * </pre>
    * 
    * @param view the owning view
    * @param name the column name
    * @param label the column label (if any)
    * @param type the column data type
    * @param dataID the fully qualified attribute name
    * @param modelId the fully qualified model id
    */
   public DataColumn(View view, String name, String label, Class type, String dataID,
         String modelId)
   {
      this(view, name, label, type, dataID);

      setModelId(modelId);
   }

   /**
    * <pre>
    * 	<b>As this is an internal constructor - don't use it</b>.
    * 	To create a DataColumn use <code>DataColumnProvider</code> or <code>DataColumnsProvider</code> 
    * </pre>
    * 
    * @param view the owning view
    * @param name the column name
    * @param label the column label (if any)
    * @param type the column data type
    * @param dataId the fully qualified attribute name
    */
   public DataColumn(View view, String name, String label, Class type, String dataId)
   {
      super(view, name, label, type, false, true);

      setDataId(dataId);

      if (log.isDebugEnabled())
      {
         log.debug("=> DataColumn(,," + type + ")");
      }

      // The view must list this column class among its allowed user-defined data columns. Prefetch
      // columns skip the check, so they can be added to any view.
      if (!view.allowsUserDefinedDataColumns().contains(this.getClass())
            && ((this instanceof IDataPrefetchColumn) == false))
      {
         throw new RuntimeException(
               ReportingCommon_Messages.ExceptionDataFieldsCannotBeDefinedForThisView);
      }

      adjustViewCumulation();
   }

   /**
    * <pre>
    * 	<b>This is an internal constructor</b>.
    * 	To create a DataColumn use <code>DataColumnProvider</code> or <code>DataColumnsProvider</code> 
    * </pre>
    * 
    * @param view the owning view
    * @param name the column name
    * @param label the column label (if any)
    * @param type the column data type
    * @param properties who might contain the attribute id and the model id
    */
   public DataColumn(View view, String name, String label, Class type,
         Properties properties)
   {
      // The dataID property must be present, or length() throws a NullPointerException. An empty
      // dataID becomes a null data id, while modelID is passed through as read.
      this(view, name, label, type,
            properties.getProperty("dataID").length() > 0
                  ? properties.getProperty("dataID")
                  : null); //$NON-NLS-1$  //$NON-NLS-2$

      setModelId(properties.getProperty("modelID")); //$NON-NLS-1$
   }

   /* (non-Javadoc)
    * @see org.eclipse.stardust.reporting.common.AbstractDataColumn#getAttributeName()
    */
   public String getAttributeName()
   {
      return null;
   }

   // Redefine setName() for DataColumn, e.g., renaming its ValueFilter parameter.
   public void setName(String name)
   {
      super.setName(name);
      // Keeps the value filter parameter's name in step with the column name.
      valueFilterParameter.setName(NLS.bind(ReportingCommon_Messages.ValueFilter, name));
      if (log.isDebugEnabled())
      {
         log.debug("Value Filter renamed to " + valueFilterParameter.getName()); //$NON-NLS-1$
      }
   }

   public void setType(Class clazz)
   {
      if (log.isDebugEnabled())
      {
         log.debug("=> setType(" + clazz + ")");
      }
      super.setType(clazz);
      adjustViewCumulation();
      valueFilterParameter.setType(clazz);
      // The filter default follows the new type: numeric and boolean columns get the numeric
      // default, all others the string default, matching the number_value/string_value split in
      // getDataValueFilter.
      if (isNumeric() || isBoolean())
      {
         valueFilterParameter.setDefaultValue(Parameter.NUMERIC_DEFAULT_VALUE);
      }
      else
      {
         valueFilterParameter.setDefaultValue(Parameter.STRING_DEFAULT_VALUE);
      }
   }

   public Parameter getValueFilterParameter()
   {
      return valueFilterParameter;
   }

   public String getXMLSpecification()
   {
      StringBuffer xml = new StringBuffer();
      xml.append("<column type='"); //$NON-NLS-1$
      xml.append(this.getClass().getName());
      xml.append("' name='"); //$NON-NLS-1$
      xml.append(this.getName());
      xml.append("' columntype='"); //$NON-NLS-1$
      xml.append(this.getType().getName());
      xml.append("'>\n"); //$NON-NLS-1$
      // A null data id or model id is written as an empty element. Read back by the Properties
      // constructor, an empty dataID becomes null again, but an empty modelID stays "".
      xml.append("<property name='dataID'>" //$NON-NLS-1$
            + ((this.getDataId() != null) ? this.getDataId() : "") + "</property>\n"); //$NON-NLS-1$ //$NON-NLS-2$
      xml.append("<property name='modelID'>" //$NON-NLS-1$
            + ((this.getModelId() != null) ? this.getModelId() : "") + "</property>\n"); //$NON-NLS-1$ //$NON-NLS-2$
      xml.append("</column>\n"); //$NON-NLS-1$
      return xml.toString();
   }

   /**
    * Returns the select list of this DV: the type key, string value, number value and
    * oid columns of its <code>data_value</code> alias.
    * 
    * @return the comma separated column list
    */
   public String getSelectFragment()
   {
      String valueColumnAlias = getAlias();
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();

      // type_key, string_value and number_value are the three inputs that determineValue and
      // determineObjectValue decode.
      String clause = DbUtils.getColumnList(dbDescriptor, //
            new IDbColumn[] {new DbColumn("type_key", valueColumnAlias), //$NON-NLS-1$
                  new DbColumn("string_value", valueColumnAlias), //$NON-NLS-1$
                  new DbColumn("number_value", valueColumnAlias), //$NON-NLS-1$
                  new DbColumn("oid", valueColumnAlias)}); //$NON-NLS-1$

      return clause;
   }

   /**
    * Builds the LEFT OUTER JOIN (or INNER JOIN) clause for the current DV based on the
    * elected data joins
    * @param dataJoinsInfo the data joins to match
    * @param useOuterJoin whether to use a left outer join instead of an inner join
    * @return the join clause
    */
   public String getAnsiJoin(List<DataJoinInfo> dataJoinsInfo, boolean useOuterJoin)
   {
      // Example with one data oid 42 and an outer join: " left outer join <data_value> <alias> on
      // (pi.scopeProcessInstance = <alias>.processInstance and <alias>.data = 42)".
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();

      int count = 0;
      StringBuffer sbJoin = new StringBuffer();

      if (useOuterJoin)
      {
         sbJoin.append(" left outer join "); //$NON-NLS-1$
      }
      else
      {
         sbJoin.append(" inner join "); //$NON-NLS-1$
      }

      String columnAlias = getAlias();
      String dvTable = dbDescriptor.quoteIdentifier("data_value");
      sbJoin.append(getView().getQualifiedTableName(dvTable)).append(' ').append(
            columnAlias);

      // first AND clause
      String joinExpr = DbUtils.getColumnList(dbDescriptor, //
            new IDbColumn[] {new DbColumn("scopeProcessInstance", "pi"), //$NON-NLS-1$ //$NON-NLS-2$
                  new DbColumn("processInstance", columnAlias)}, //$NON-NLS-1$
            " = "); //$NON-NLS-1$

      sbJoin.append(" on (").append(joinExpr); //$NON-NLS-1$

      // second AND clause (member data_value always on RHS).
      sbJoin.append(" and "); //$NON-NLS-1$

      // Without data joins, the condition compares data to -1, the same value DataInfo uses for an
      // undefined oid, so the clause is still complete.
      if ((dataJoinsInfo == null) || dataJoinsInfo.isEmpty())
      {
         sbJoin.append(columnAlias).append(".").append("data").append(" = ").append(-1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      }
      else
      {
         for (DataJoinInfo dataJoinInfo : dataJoinsInfo)
         {
            count++;
            if (count > 1)
            {
               sbJoin.append(" or "); //$NON-NLS-1$
            }
            sbJoin.append(columnAlias).append(".").append("data").append(" = ").append(
                  dataJoinInfo.getDataValueInfo().getDataOid());
         }
      }

      sbJoin.append(")");

      return sbJoin.toString();
   }

   @Override
   public String getDataValueFilter(Object[] values)
   {
      StringBuffer sbValueFilter = new StringBuffer();

      String[] dataIdValues;
      // Parameter indexes are 1-based and values is 0-based, so index 3 reads values[2].
      String filterValue = values[getValueFilterParameter().getIndex() - 1].toString();

      // Deal with TRUE/FALSE BooleanColumns
      if (isBoolean())
      {
         filterValue = filterValue.replaceAll("(?i:true)", "1"); //$NON-NLS-1$ //$NON-NLS-2$
         filterValue = filterValue.replaceAll("(?i:false)", "0"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      // Ensure Date/Timestamps filters match exactly.
      String formattedFilterValue = ViewUtils.replaceDateWithTimeInMillis(filterValue);

      // split filter value in case they use comma separated filters
      dataIdValues = formattedFilterValue.split(","); //$NON-NLS-1$

      for (int idx = 0; idx < dataIdValues.length; idx++)
      {
         filterValue = dataIdValues[idx].trim();

         // Apply the value filter : use numeric or string comparison depending on the DV
         // type.
         String columnAlias = getAlias();

         if (isNumeric() || isBoolean())
         {
            if (filterValue.length() != 0)
            {
               if (sbValueFilter.length() == 0)
               {
                  sbValueFilter.append(" ("); //$NON-NLS-1$
               }
               else
               {
                  sbValueFilter.append(" or "); //$NON-NLS-1$
               }

               IDbColumn numberValCol = new DbColumn("number_value", columnAlias); //$NON-NLS-1$
               sbValueFilter.append(numberValCol).append(" = "); //$NON-NLS-1$
               // Only text that BigDecimal can parse reaches the SQL; anything else throws
               // IllegalArgumentException.
               sbValueFilter.append(toNumericLiteral(filterValue));
            }
         }
         else
         {
            // Empty entries and a lone "%" add no condition, since "%" would match every string
            // anyway.
            if ((filterValue.length() != 0) && !filterValue.equals("%")) //$NON-NLS-1$
            {
               if (sbValueFilter.length() == 0)
               {
                  sbValueFilter.append(" ("); //$NON-NLS-1$
               }
               else
               {
                  sbValueFilter.append(" or "); //$NON-NLS-1$
               }

               IDbColumn stringValCol = new DbColumn("string_value", columnAlias); //$NON-NLS-1$
               sbValueFilter.append(stringValCol).append(" like "); //$NON-NLS-1$
               // Single quotes are doubled so the value stays one SQL literal. The like wildcards
               // % and _ in the value keep their meaning.
               sbValueFilter.append("'").append(filterValue.replace("'", "''")).append( //$NON-NLS-1$
                     "'"); //$NON-NLS-1$
            }
         }
      }

      // The closing parenthesis is added only when a condition was written, so input with no
      // usable entries yields "", meaning no filter.
      if (sbValueFilter.length() > 0)
      {
         sbValueFilter.append(")"); //$NON-NLS-1$
      }

      return sbValueFilter.toString();
   }

   /**
    * Returns the input unchanged once it parses as a BigDecimal, e.g. "1.5e3" and "-7" pass,
    * "12abc" throws.
    */
   private static String toNumericLiteral(String value)
   {
      try
      {
         new BigDecimal(value);
      }
      catch (NumberFormatException e)
      {
         throw new IllegalArgumentException("Invalid numeric filter value: " + value); //$NON-NLS-1$
      }
      return value;
   }

   public String getAliasedColumn()
   {
      String columnAlias = getAlias();
      IDbColumn valueColumn;
      if (isNumeric() || isBoolean())
      {
         valueColumn = new DbColumn("number_value", columnAlias);
      }
      else
      {
         valueColumn = new DbColumn("string_value", columnAlias);
      }

      // TRICKY: must use fully qualified reference here, as DV_ columns ought receive
      // fully qualified names in every field clause (as they will be part of an outer
      // join).
      return valueColumn.getQualifiedName();
   }

   /**
    * Returns {type name, value}. Float and Double are parsed from stringvalue, all other numeric
    * kinds come from numbervalue. Narrowing casts keep only the low bits, e.g. 300 as a Byte gives
    * 44. Boolean is true only for exactly 1, key -1 gives two nulls, and unknown keys fall back to
    * "Number" with the long.
    */
   public static Object[] determineValue(int type_key, String stringvalue,
         long numbervalue)
   {
      Object[] result_info = new Object[2];
      switch (type_key)
      {
         case -1:
            result_info[0] = null;
            result_info[1] = null;
            break;
         case 0:
            result_info[0] = "Boolean"; //$NON-NLS-1$
            result_info[1] = numbervalue == 1 ? Boolean.TRUE : Boolean.FALSE;
            break;
         case 1:
            result_info[0] = "Character"; //$NON-NLS-1$
            result_info[1] = new Character((char) numbervalue);
            break;
         case 2:
            result_info[0] = "Byte"; //$NON-NLS-1$
            result_info[1] = new Byte((byte) numbervalue);
            break;
         case 3:
            result_info[0] = "Short"; //$NON-NLS-1$
            result_info[1] = new Short((short) numbervalue);
            break;
         case 4:
            result_info[0] = "Integer"; //$NON-NLS-1$
            result_info[1] = new Integer((int) numbervalue);
            break;
         case 5:
            result_info[0] = "Long"; //$NON-NLS-1$
            result_info[1] = new Long(numbervalue);
            break;
         case 6:
            result_info[0] = "Float"; //$NON-NLS-1$
            result_info[1] = new Float(stringvalue);
            break;
         case 7:
            result_info[0] = "Double"; //$NON-NLS-1$
            result_info[1] = new Double(stringvalue);
            break;
         case 8:
            result_info[0] = "String"; //$NON-NLS-1$
            result_info[1] = stringvalue;
            break;
         case 9:
            result_info[0] = "Date"; //$NON-NLS-1$
            result_info[1] = new Long(numbervalue);
            break;
         case 10:
            result_info[0] = "Money"; //$NON-NLS-1$
            result_info[1] = stringvalue;
            break;
         case 11:
            result_info[0] = "BigString"; //$NON-NLS-1$
            result_info[1] = stringvalue;
            break;
         case 12:
            result_info[0] = "Serializable"; //$NON-NLS-1$
            result_info[1] = null;
            break;
         case 13:
            result_info[0] = "Object"; //$NON-NLS-1$
            result_info[1] = null;
            break;
         case 14:
            result_info[0] = "Period"; //$NON-NLS-1$
            result_info[1] = null;
            break;
         default:
            result_info[0] = "Number"; //$NON-NLS-1$
            result_info[1] = new Long(numbervalue);
            break;
      }
      return result_info;
   }

   /**
    * Uses the same key mapping as determineValue but returns only the value; unknown keys fall
    * through to a Long of numbervalue.
    */
   public static Object determineObjectValue(int type_key, String stringvalue,
         long numbervalue)
   {
      switch (type_key)
      {
         case -1:
            return null;

         case 0:
            // Boolean
            return new Boolean((numbervalue == 1) ? "true" : "false" //$NON-NLS-1$ //$NON-NLS-2$
            );

         case 1:
            // Character
            return new Character((char) numbervalue);

         case 2:
            // Byte
            return new Byte((byte) numbervalue);

         case 3:
            // Short
            return new Short((short) numbervalue);

         case 4:
            // Integer
            return new Integer((int) numbervalue);

         case 5:
            // Long
            return new Long(numbervalue);

         case 6:
            // Float
            return new Float(stringvalue);

         case 7:
            // Double
            return new Double(stringvalue);

         case 8:
            // String
            return stringvalue;

         case 9:
            // Date
            return new Date(numbervalue);

         case 10:
            // Money
            return stringvalue;

         case 11:
            // BigString
            return stringvalue;

         case 12:
            // Serializable
         case 13:
            // Object
         case 14:
            // Period
            return null;
      }
      return new Long(numbervalue);
   }

}
