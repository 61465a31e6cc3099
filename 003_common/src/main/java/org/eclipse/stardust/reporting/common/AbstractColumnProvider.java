package org.eclipse.stardust.reporting.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps this provider's own list of group columns and mirrors removals into the view. Adding only
 * stores the column here; removing also updates the view.
 */
public abstract class AbstractColumnProvider
      implements ColumnProvider
{
   /**
    * Reference to the view object this column provider belongs to.
    */
   View view;

   /**
    * The column provider's name.
    */
   protected String name;

   private List groupColumns;

   public AbstractColumnProvider(View view, String name)
   {
      this.groupColumns = new ArrayList();
      this.view = view;
      this.name = name;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.ColumnProvider#addGroupColumn(org.eclipse.stardust.reporting.common.GroupColumn)
    */
   @Override
   public void addGroupColumn(GroupColumn column)
   {
      // Only provider classes that the view lists as allowed may add columns. Any other class gets
      // a RuntimeException and nothing is stored.
      if (!view.allowsUserDefinedDataColumns().contains(getClass()))
      {
         throw new RuntimeException(ReportingCommon_Messages.ExceptionDataFieldsCannotBeDefinedForThisView);
      }

      if (column instanceof IOneOfManyColumns)
      {
         IOneOfManyColumns oneOfMany = (IOneOfManyColumns) column;
         // A column that already has a provider keeps it, so the first provider to claim it stays
         // its owner.
         if (oneOfMany.getColumnProvider() == null)
         {
            oneOfMany.setColumnProvider(this);
         }
      }
      groupColumns.add(column);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.ColumnProvider#getGroupColumns()
    */
   @Override
   public List getGroupColumns()
   {
      // Read-only view over the live list. All changes must go through the add and remove methods.
      return Collections.unmodifiableList(groupColumns);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.ColumnProvider#getName()
    */
   @Override
   public String getName()
   {
      return name;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.stardust.reporting.common.ColumnProvider#getXMLSpecification()
    */
   @Override
   public abstract String getXMLSpecification();

   /**
    * Removes the given column.<br>
    * The change will only take part in the view if the column provider is activated in the view.
    */
   @Override
   public void removeGroupColumn(GroupColumn column)
   {
      groupColumns.remove(column);
      // The local list is always updated, but the view is touched only while this provider is
      // active in it.
      if (view.getColumnProvider().contains(this))
      {
         view.removeGroupColumn(column);
      }
   }

   /**
    * Removes the given columns.<br>
    * The change will only take part in the view if the column provider is activated in the view.
    */
   public void removeGroupColumns(Collection columns)
   {
      // The collection must not be backed by this provider's own list, because each removal
      // changes that list.
      Iterator iter = columns.iterator();
      while (iter.hasNext())
      {
         GroupColumn column = (GroupColumn) iter.next();
         removeGroupColumn(column);
      }
   }

   /**
    * Removes all columns of this provider from the view.<br>
    * The content of this AbstractColumnProvider's <code>groupColumns</code> field is removed.
    */
   public void removeAllGroupColumns()
   {
      Iterator iter = groupColumns.iterator();
      while (iter.hasNext())
      {
         // Unlike removeGroupColumn, this removes from the view even when the provider is not
         // active there.
         view.removeGroupColumn((GroupColumn) iter.next());
      }
      // Cleared after the loop, since clearing during iteration would invalidate the iterator.
      groupColumns.clear();
   }

   public View getView()
   {
      return view;
   }
}
