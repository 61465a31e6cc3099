/*
 * Stand-in for the process modeler's form builder: the factory methods for composites, labels,
 * labeled texts and combo viewers, buttons and separators that the pages call.
 */
package org.eclipse.stardust.modeling.common.ui.jface.utils;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.stardust.modeling.common.ui.jface.widgets.LabelWithStatus;
import org.eclipse.stardust.modeling.common.ui.jface.widgets.LabeledText;
import org.eclipse.stardust.modeling.common.ui.jface.widgets.LabeledViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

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

   public static Composite createComposite(Composite parent, int numColumns)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(new GridLayout(numColumns, false));
      composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      return composite;
   }

   public static LabeledText createLabeledText(Composite parent, String label)
   {
      return createLabeledText(parent, label, false);
   }

   /**
    * A label and, beside it, a text filling the row; a password text hides what is typed.
    */
   public static LabeledText createLabeledText(Composite parent, String label,
         boolean password)
   {
      createLabel(parent, label);
      Text text = new Text(parent, SWT.BORDER | (password ? SWT.PASSWORD : SWT.NONE));
      text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      return new LabeledText(text);
   }

   /**
    * A label and, beside it, a read-only combo viewer showing the input's elements.
    */
   public static LabeledViewer createComboViewer(Composite parent, String label, List input)
   {
      createLabel(parent, label);
      ComboViewer viewer = new ComboViewer(parent, SWT.READ_ONLY | SWT.BORDER);
      viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      viewer.setContentProvider(ArrayContentProvider.getInstance());
      viewer.setInput(input);
      return new LabeledViewer(viewer);
   }

   public static Button createButton(Composite parent, String label,
         SelectionListener listener)
   {
      Button button = new Button(parent, SWT.PUSH);
      button.setText(label);
      button.addSelectionListener(listener);
      return button;
   }
}
