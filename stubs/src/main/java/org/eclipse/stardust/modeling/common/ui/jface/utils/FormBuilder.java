/*
 * Stand-in for the process modeler's form builder: the factory methods for labels and
 * separators that the property pages call.
 */
package org.eclipse.stardust.modeling.common.ui.jface.utils;

import org.eclipse.stardust.modeling.common.ui.jface.widgets.LabelWithStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FormBuilder
{
   public static LabelWithStatus createLabelWithRightAlignedStatus(Composite parent,
         String text)
   {
      return new LabelWithStatus(parent, text);
   }

   public static Label createLabel(Composite parent, String text)
   {
      Label label = new Label(parent, SWT.NONE);
      label.setText(text);
      return label;
   }

   public static Label createHorizontalSeparator(Composite parent, int span)
   {
      Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
      GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
      data.horizontalSpan = span;
      separator.setLayoutData(data);
      return separator;
   }
}
