package org.eclipse.stardust.reporting.common;

/**
 * A user-defined column that shows an attribute of the process definition in the model, such as
 * "carnot:engine:category"; it reads nothing from the audit trail.
 */
public class ModelPropertyColumn extends GroupColumn
{
   private final String propertyFullName;

   public ModelPropertyColumn(View view, String name, String label, String propertyFullName)
   {
      super(view, name, label, String.class, false);
      this.propertyFullName = propertyFullName;
   }

   public String getPropertyFullName()
   {
      return propertyFullName;
   }
}
