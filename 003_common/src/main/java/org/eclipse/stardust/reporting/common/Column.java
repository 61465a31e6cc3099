/*
 * Base for report columns: it holds the owning view, a name and a display label, and leaves the
 * group column, the predefined flag and the value type to subclasses.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Properties;

public abstract class Column
{
   public final static String FIELD_TYPE = "fieldType"; //$NON-NLS-1$

   public final static String PREDEFINED = "predefined"; //$NON-NLS-1$

   private View report;

   private String name;

   private String label;

   public Column(View report, String name, String label)
   {
      this.report = report;
      this.name = name;
      this.label = label;
   }

   /**
    * Returns a new empty Properties on each call; subclasses may override it to supply their
    * settings.
    */
   protected Properties getProperties()
   {
      Properties properties = new Properties();
      return properties;
   }

   public View getView()
   {
      return report;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Here the full name is just the name; subclasses may override it.
    */
   public String getFullName()
   {
      return name;
   }

   public String getLabel()
   {
      return label;
   }

   public abstract GroupColumn getGroupColumn();

   public abstract boolean isPredefined();

   public abstract Class getType();

   public String toString()
   {
      return name;
   }
}
