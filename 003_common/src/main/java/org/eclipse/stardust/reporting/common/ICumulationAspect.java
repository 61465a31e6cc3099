/*
 * Declares feeding rows in singly or as a list, and reading back cumulated rows.
 */
package org.eclipse.stardust.reporting.common;

import java.util.List;

public interface ICumulationAspect
{
   List getCumulatedRows();

   void processRows(List rows);

   void processRow(Object[] columns);
}
