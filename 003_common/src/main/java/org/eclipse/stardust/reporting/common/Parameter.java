package org.eclipse.stardust.reporting.common;

/**
 * A report parameter. Its value is found at getIndex() - 1 of a view's parameter value array.
 */
public class Parameter
{
   /**
    * The select-all wildcard: a string parameter left at its default filters nothing.
    */
   public static final String STRING_DEFAULT_VALUE = "%"; //$NON-NLS-1$

   /**
    * Empty: a numeric parameter left at its default filters nothing.
    */
   public static final String NUMERIC_DEFAULT_VALUE = ""; //$NON-NLS-1$

   private String name;

   private Class type;

   private final boolean required;

   private String defaultValue;

   private final String columnID;

   private final int index;

   /**
    * @param columnID the qualified column "alias.column" the parameter filters, or null
    * @param index the 1-based position of the parameter in its view
    */
   public Parameter(String name, Class type, boolean required, String defaultValue,
         String columnID, int index)
   {
      this.name = name;
      this.type = type;
      this.required = required;
      this.defaultValue = defaultValue;
      this.columnID = columnID;
      this.index = index;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public Class getType()
   {
      return type;
   }

   public void setType(Class type)
   {
      this.type = type;
   }

   public void setDefaultValue(String defaultValue)
   {
      this.defaultValue = defaultValue;
   }

   public String getColumnID()
   {
      return columnID;
   }

   public int getIndex()
   {
      return index;
   }
}
