/*
 * Declares a setter and a getter for an associated ColumnProvider reference.
 */
package org.eclipse.stardust.reporting.common;

public interface IOneOfManyColumns
{

   void setColumnProvider(ColumnProvider columnProvider);

   ColumnProvider getColumnProvider();
}
