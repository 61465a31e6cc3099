package org.eclipse.stardust.reporting.common;

/**
 * A sub field of a group column, such as the minimum of a cumulated column. Its full name is the
 * parent's name and its own, joined by a dot.
 */
public class SubColumn extends Column
{
   private final GroupColumn parent;

   private final Class type;

   public SubColumn(GroupColumn parent, String name, String label, Class type)
   {
      super(parent.getView(), name, label);
      this.parent = parent;
      this.type = type;
   }

   public String getFullName()
   {
      return parent.getFullName() + "." + getName(); //$NON-NLS-1$
   }

   public GroupColumn getGroupColumn()
   {
      return parent;
   }

   public boolean isPredefined()
   {
      return parent.isPredefined();
   }

   public Class getType()
   {
      return type;
   }
}
