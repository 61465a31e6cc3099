/*
 * Stand-in for the report designer's expression provider: what the expression builder shows in
 * its panes and operator bar, and what each entry inserts.
 */
package org.eclipse.birt.report.designer.ui.dialogs;

import org.eclipse.swt.graphics.Image;

public interface IExpressionProvider
{
   /**
    * Placed between operators, it shows as a gap in the operator bar.
    */
   Operator OPERATOR_SEPARATOR = new Operator(null, null, null);

   Operator[] getOperators();

   Object[] getCategory();

   Object[] getChildren(Object parent);

   boolean hasChildren(Object element);

   String getDisplayText(Object element);

   Image getImage(Object element);

   String getTooltipText(Object element);

   String getInsertText(Object element);
}
