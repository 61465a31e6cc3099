/*
 * Contract for a named source of group columns that can be added, removed and written out as an
 * XML specification.
 */
package org.eclipse.stardust.reporting.common;

import java.util.List;

public interface ColumnProvider
{   
   public static final String TAG_NAME = "columnProvider"; //$NON-NLS-1$

   String getName();
   
   List getGroupColumns();

   void addGroupColumn(GroupColumn groupColumn);

   void removeGroupColumn(GroupColumn groupColumn);

   String getXMLSpecification();
}
