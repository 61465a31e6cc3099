/*
 * Shows exactly one child at a time through a StackLayout, and setTopControl chooses which child
 * that is.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite that shows one of its children at a time.
 */
public class StackLayoutComposite extends Composite
{
   private final StackLayout stackLayout = new StackLayout();

   public StackLayoutComposite(Composite parent, int style)
   {
      super(parent, style);
      setLayout(stackLayout);
   }

   public void setTopControl(Control control)
   {
      stackLayout.topControl = control;
      // StackLayout only brings the new top control into view on the next layout, so without this
      // call the old child stays visible.
      layout();
   }
}
