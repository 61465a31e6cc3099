/*
 * Stand-in for the process modeler's label widget: a text label with a validation status shown
 * to its right.
 */
package org.eclipse.stardust.modeling.common.ui.jface.widgets;

import org.eclipse.stardust.modeling.common.platform.validation.IQuickValidationStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LabelWithStatus extends Composite
{
   private final Label label;

   private final Label status;

   public LabelWithStatus(Composite parent, String text)
   {
      super(parent, SWT.NONE);
      GridLayout layout = new GridLayout(2, false);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      setLayout(layout);
      label = new Label(this, SWT.NONE);
      label.setText(text);
      label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      status = new Label(this, SWT.RIGHT);
      status.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
      status.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
      setValidationStatus(IQuickValidationStatus.OK);
   }

   /**
    * Shows a red "!" beside the text while the status holds errors.
    */
   public void setValidationStatus(IQuickValidationStatus validationStatus)
   {
      status.setText(validationStatus == IQuickValidationStatus.ERRORS ? "!" : " "); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public void setToolTipText(String text)
   {
      super.setToolTipText(text);
      label.setToolTipText(text);
      status.setToolTipText(text);
   }
}
