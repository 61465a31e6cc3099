/*
 * Models a report column that reads a column of a foreign table named by a dotted qualified name
 * such as "schema.table.col". The table part and column part are split out of that name, and the
 * SQL alias comes from the ForeignDataDescriptor set through setColumnProvider. initViewParameter
 * registers a value filter parameter on the view, and getDataValueFilter turns that parameter's
 * value into a WHERE fragment: numeric equality, string LIKE, or a timestamp BETWEEN interval.
 * Because the filter parameter is only assigned in initViewParameter and the alias only exists
 * after setColumnProvider, both must run before renaming, retyping or filtering.
 */
package org.eclipse.stardust.reporting.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.common.Assert;
import org.eclipse.stardust.engine.core.persistence.jdbc.DBMSKey;

public class ForeignDataColumn extends GroupColumn implements IOneOfManyColumns
{

   private static Logger log = LogUtils.getLogger(ForeignDataColumn.class);

   /**
    * the fully qualified name for the foreign data column
    */
   private String qualifiedForeignColumnName;

   /**
    * The provider of the ColumnInfo (Column Metadata) for this ForeignDataColumn
    */
   private ForeignDataDescriptor foreignDataDescriptor;
   
   /**
    * Filter parameter based on the data type
    */
   private Parameter valueFilterParameter;

   /**
    * 
    * @param view
    * @param name
    * @param label
    * @param type
    * @param qualifiedForeignColumnName
    */
   public ForeignDataColumn(View view, String name, String label, Class type,
         String qualifiedForeignColumnName)
   {
      this(view, name, label, type, qualifiedForeignColumnName, true);
   }

   /**
    * 
    * @param view
    * @param name
    * @param label
    * @param type
    * @param qualifiedForeignColumnName
    * @param initParameter
    * @see #initViewParameter()
    */
   public ForeignDataColumn(View view, String name, String label, Class type,
         String qualifiedForeignColumnName, boolean initParameter)
   {
      super(view, name, label, type, false, true);

      LogUtils.enterInternal(log, "ForeignDataColumn(,," + type + ", " //$NON-NLS-1$ //$NON-NLS-2$
            + qualifiedForeignColumnName + ")"); //$NON-NLS-1$

      this.qualifiedForeignColumnName = qualifiedForeignColumnName;

      adjustViewCumulation();

      LogUtils.exitInternal(log, "ForeignDataColumn()"); //$NON-NLS-1$
   }

   /**
    * Registers a parameter named from the ValueFilter message bound with the column name; numeric
    * and boolean columns get the numeric default, all others the string default.
    */
   public void initViewParameter()
   {
      super.initViewParameter();

      if (isNumeric() || isBoolean())
      {
         valueFilterParameter = getView().addParameter(
               NLS.bind(ReportingCommon_Messages.ValueFilter, getName()), getType(),
               false, Parameter.NUMERIC_DEFAULT_VALUE, null);
      }
      else
      {
         valueFilterParameter = getView().addParameter(
               NLS.bind(ReportingCommon_Messages.ValueFilter, getName()), getType(),
               false, Parameter.STRING_DEFAULT_VALUE, null);
      }

      // The same parameter is also kept in this column's own parameter list, beside the view's.
      super.addParameter(valueFilterParameter);
   }

   /**
    * @param view
    * @param name
    * @param label
    * @param type
    * @param properties
    */
   public ForeignDataColumn(View view, String name, String label, Class type,
         Properties properties)
   {
      // An empty "qualifiedForeignColumnName" property becomes null, which is how
      // getXMLSpecification writes an unset name.
      this(view, name, label, type, properties.getProperty("qualifiedForeignColumnName") //$NON-NLS-1$
            .length() > 0 ? properties.getProperty("qualifiedForeignColumnName") //$NON-NLS-1$
            : null);
   }

   /**
    * @return the qualifiedForeignColumnName
    */
   public String getQualifiedForeignColumnName()
   {
      return qualifiedForeignColumnName;
   }

   /**
    * @param qualifiedForeignColumnName the qualifiedForeignColumnName to set
    */
   public void setQualifiedForeignColumnName(String qualifiedForeignColumnName)
   {
      this.qualifiedForeignColumnName = qualifiedForeignColumnName;
   }

   /**
    * @return return the name of the table owning the foreign column
    */
   public String getQualifiedTableName()
   {
      // Joins every dot-separated segment but the last, so "schema.table.col" gives
      // "schema.table"; a name without a dot gives an empty string.
      String[] names = getQualifiedForeignColumnName().split("\\."); //$NON-NLS-1$

      StringBuffer qualifiedTableName = new StringBuffer();
      for (int idx = 0; idx < names.length - 1; idx++)
      {
         if (idx > 0)
         {
            qualifiedTableName.append('.');
         }
         
         qualifiedTableName.append(names[idx]);
      }

      return qualifiedTableName.toString();
   }

   /**
    * @return the name of the foreign column
    */
   public String getForeignColumnName()
   {
      String[] names = getQualifiedForeignColumnName().split("\\."); //$NON-NLS-1$
      // Takes the last segment, so "schema.table.col" gives "col"; a name without a dot is
      // returned whole.
      return getQualifiedForeignColumnName().split("\\.")[names.length - 1]; //$NON-NLS-1$

   }

   // Redefine setName(), renaming the ValueFilter parameter too.
   public void setName(String name)
   {
      super.setName(name);
      // valueFilterParameter is null until initViewParameter has run, so renaming before that call
      // fails here.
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
      // Cumulation is recomputed after the new type is stored, because the numeric or boolean test
      // depends on it.
      adjustViewCumulation();
      // The filter parameter follows the new type, and its default switches between the numeric
      // and string value to match.
      valueFilterParameter.setType(clazz);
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

   protected String getDataValueFilter(Object[] values)
   {
      StringBuffer sbValueFilter = new StringBuffer();
      String[] dataIdValues;
      // Parameter indexes are one-based while the values array is zero-based, hence the minus one.
      String filterValue = values[getValueFilterParameter().getIndex() - 1].toString();

      // Split filter value in case they use comma separated filters.
      dataIdValues = filterValue.split(","); //$NON-NLS-1$

      // The provider's name serves as the table alias, so setColumnProvider must come first or
      // getColumnProvider returns null here.
      String columnAlias = getColumnProvider().getName();

      // For numeric and string columns, each comma-separated part becomes its own term; e.g. "1,
      // 2" on a numeric column yields " (alias.col = 1 or alias.col = 2)".
      if (!isTimestamp())
      {
         for (int idx = 0; idx < dataIdValues.length; idx++)
         {
            // get next data value.
            filterValue = dataIdValues[idx].trim();

            // Apply the value filter : use numeric or string comparison depending on the DV
            // type.
            if (isNumeric() || isBoolean())
            {
               if (filterValue.length() != 0)
               {
                  // The first kept term opens the parenthesis and later ones are joined by "or",
                  // so empty parts never leave a dangling operator.
                  if (sbValueFilter.length() == 0)
                  {
                     sbValueFilter.append(" ("); //$NON-NLS-1$
                  }
                  else
                  {
                     sbValueFilter.append(" or "); //$NON-NLS-1$
                  }
                  sbValueFilter.append(columnAlias + "." + getForeignColumnName());//$NON-NLS-1$
                  sbValueFilter.append(" = "); //$NON-NLS-1$
                  // Only text that parses as a BigDecimal is appended, unchanged; anything else
                  // aborts the whole filter with an IllegalArgumentException.
                  sbValueFilter.append(toNumericLiteral(filterValue));
               }
            }
            else
            {
               // A part that is empty or just "%" is skipped, as it would match every value.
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
                  sbValueFilter.append(columnAlias + "." + getForeignColumnName());
                  sbValueFilter.append(" like "); //$NON-NLS-1$
                  // Single quotes are doubled, so O'Neil becomes the SQL literal 'O''Neil'.
                  sbValueFilter.append("'").append(filterValue.replace("'", "''")).append( //$NON-NLS-1$
                        "'"); //$NON-NLS-1$
               }
            }
         }
         
         // With no kept term the result stays empty, meaning no filter at all.
         if (sbValueFilter.length() > 0)
         {
            sbValueFilter.append(")"); //$NON-NLS-1$
         }
      }
      else 
      {
         // TIMESTAMP COLUMN
         if ((filterValue.length() != 0) && !filterValue.equals("%")) //$NON-NLS-1$
         {
            // Timestamp filters are checked on the raw whole value first, then each part is
            // trimmed before the bracket test.
            for (int idx = 0; idx < dataIdValues.length; idx++)
            {
               dataIdValues[idx] = dataIdValues[idx].trim();
            }
            // Only the interval form "[start, end]" is accepted: exactly two parts, the first
            // opening with "[" and the second closing with "]".
            if ((dataIdValues.length == 2) && dataIdValues[0].startsWith("[")
                  && dataIdValues[1].endsWith("]"))
            {
               // The brackets are stripped and the bounds trimmed again, so "[ a , b ]" gives the
               // bounds "a" and "b".
               dataIdValues[0] = dataIdValues[0].substring(1).trim();
               dataIdValues[1] = dataIdValues[1].substring(0,
                     dataIdValues[1].length() - 1).trim();

               // <string> between <startValue> and <endValue>
               String timestampFormatter = " timestamp(''{0}'')"; //$NON-NLS-1$

               DBMSKey dbms = null;
               if ((DBMSKey.ORACLE == dbms))
               {
                  timestampFormatter = " timestamp''{0}''"; //$NON-NLS-1$
               }

               // MessageFormat turns each doubled quote in the pattern into one quote, giving
               // "alias.col between timestamp('a') and timestamp('b')"; unlike the other branch,
               // no parentheses surround it.
               sbValueFilter.append(columnAlias + "." + getForeignColumnName()).append(" between ").append(//$NON-NLS-2$ //$NON-NLS-1$
                     MessageFormat.format(timestampFormatter, dataIdValues[0].replace("'", "''"))).append(
                     " and ").append(//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                     MessageFormat.format(timestampFormatter, dataIdValues[1].replace("'", "''")));
            }
            else
            {
               // Any other shape leaves the filter empty, so the column is not filtered; the
               // reason is only logged at debug level.
               if (log.isDebugEnabled())
               {
                  log.debug("Only interval format [yyyy-mm-dd-hh.mi.ss.zzzzzz,yyyy-mm-dd-hh.mi.ss.zzzzzz] is supported."); //$NON-NLS-1$
                  log.debug("No filtering applied for " + columnAlias + "." //$NON-NLS-1$ //$NON-NLS-2$
                        + getForeignColumnName());
               }
            }
         }
      }

      return sbValueFilter.toString();
   }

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

   /**
    * Writes the qualified foreign column name as the one property; a null name is written as
    * empty, which the Properties constructor turns back into null.
    */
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
      xml
            .append("<property name='qualifiedForeignColumnName'>"
                  + ((this.getQualifiedForeignColumnName() != null) ? this
                        .getQualifiedForeignColumnName() : "") + "</property>\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
      xml.append("</column>\n"); //$NON-NLS-1$
      return xml.toString();
   }

   public ColumnProvider getColumnProvider()
   {
      return foreignDataDescriptor;
   }

   public void setColumnProvider(ColumnProvider columnProvider)
   {
      // A null provider fails this assertion before any other check.
      Assert
            .isNotNull(columnProvider,
                  ReportingCommon_Messages.ColumnNullValueIsNotAllowedForForeignDataDescriptor);

      // Ensure class of provider is allowed for this view
      if (!getView().allowsUserDefinedDataColumns().contains(columnProvider.getClass()))
      {
         throw new RuntimeException(
               ReportingCommon_Messages.ExceptionDataFieldsCannotBeDefinedForThisView);
      }

      // The provider must also be a ForeignDataDescriptor, or this cast throws ClassCastException.
      foreignDataDescriptor = (ForeignDataDescriptor) columnProvider;

      // The column reference pairs the foreign column name with the provider's name, so the
      // qualified name must already be set.
      setDbColumnRef(new DbColumnRef(getForeignColumnName(), null, getColumnProvider()
            .getName()));
   }

   public String getFullName()
   {
      return getName();
   }
   
   public boolean isTimestamp()
   {
      // True for java.sql.Timestamp and its subclasses; this selects the interval branch of
      // getDataValueFilter.
      boolean isTimestamp = Timestamp.class.isAssignableFrom(getType()); 
      if (log.isDebugEnabled()) {
         log.debug("Foreign data column "+getName()+" is of type "+getType()+"("+isTimestamp+")");
      }
      
      return isTimestamp;
   }

}
