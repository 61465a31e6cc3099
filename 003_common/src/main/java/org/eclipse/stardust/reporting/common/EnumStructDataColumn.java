/*
 * Data column for an enumeration-controlled structured leaf that reads and filters either the
 * string_value or the number_value column under its table alias, chosen by whether the column is
 * numeric or boolean. getDataValueFilter turns a comma-separated parameter into a parenthesized OR
 * of per-value conditions, with toNumericLiteral checking each numeric value before it enters the
 * SQL.
 */
package org.eclipse.stardust.reporting.common;

import java.math.BigDecimal;
import java.util.Properties;

/**
 * enumeration controlled struct leaf
 * 
 */
public class EnumStructDataColumn extends DataColumn
{

   /**
    * Same as the four-argument constructor, then sets the model ID.
    */
   public EnumStructDataColumn(View view, String name, String label, Class type,
         String dataID, String modelId)
   {
      this(view, name, label, type, dataID);

      setModelId(modelId);
   }

   public EnumStructDataColumn(View view, String name, String label, Class type,
         String dataID)
   {
      super(view, name, label, type, dataID);
   }

   public EnumStructDataColumn(View view, String name, String label, Class type,
         Properties properties)
   {
      super(view, name, label, type, properties);
   }

   @Override
   public String getAttributeName()
   {
      return "";
   }

   /**
    * Numeric and boolean columns give alias.number_value; all others give alias.string_value.
    */
   @Override
   public String getAliasedColumn()
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append(getAlias());
      if (!isNumeric() && !isBoolean())
      {
         buffer.append(".string_value");
      }
      else
      {
         buffer.append(".number_value");
      }

      return buffer.toString();
   }

   @Override
   public String getDataValueFilter(Object[] parameters)
   {
      StringBuffer buffer = new StringBuffer();

      // Parameter indices are one-based, hence the -1; the value is split on commas and each part
      // is trimmed.
      String stringifiedParameterValue = parameters[getValueFilterParameter().getIndex() - 1].toString();
      String[] parameterParts = stringifiedParameterValue.split(",");

      for (int n = 0; n < parameterParts.length; ++n )
      {
         stringifiedParameterValue = parameterParts[n].trim();
         // Numeric and boolean parts become number_value equality tests and skip only empty parts;
         // other parts become like patterns and skip empty parts and a lone %.
         if ((isNumeric() || isBoolean()))
         {
            if (stringifiedParameterValue.length() != 0)
            {
               // The first condition opens the parenthesis and each later one is joined with or,
               // so "a, b" on a string column yields " (alias.string_value like 'a' or
               // alias.string_value like 'b')".
               if (buffer.length() == 0)
               {
                  buffer.append(" (");
               }
               else
               {
                  buffer.append(" or ");
               }

               buffer.append(getAlias());
               buffer.append(".number_value");
               buffer.append(" = ");
               buffer.append(toNumericLiteral(stringifiedParameterValue));
            }
         }
         else if (!(stringifiedParameterValue.length() == 0 || stringifiedParameterValue.equals("%")))
         {
            if (buffer.length() == 0)
            {
               buffer.append(" (");
            }
            else
            {
               buffer.append(" or ");
            }

            buffer.append(getAlias());
            buffer.append(".string_value");
            buffer.append(" like ");

            buffer.append("'");
            // Single quotes are doubled so the value stays inside the SQL string literal.
            buffer.append(stringifiedParameterValue.replace("'", "''"));
            buffer.append("'");
         }
      }
      // When every part was skipped nothing was opened, and the empty string is returned.
      if (buffer.length() > 0)
      {
         buffer.append(")");
      }

      return buffer.toString();
   }

   /**
    * For boolean columns true and false pass as written; any other value must parse as a
    * BigDecimal or an IllegalArgumentException is thrown, and the original text, not a normalized
    * number, is returned.
    */
   private String toNumericLiteral(String value)
   {
      if (isBoolean()
            && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)))
      {
         return value;
      }
      try
      {
         new BigDecimal(value);
      }
      catch (NumberFormatException e)
      {
         throw new IllegalArgumentException("Invalid numeric filter value: " + value, e);
      }
      return value;
   }

}
