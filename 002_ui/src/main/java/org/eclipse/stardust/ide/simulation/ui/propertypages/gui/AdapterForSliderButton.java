package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDoubleRange;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A toggle button that makes a value adjustable by a slider. Pressed, it holds a copy of the
 * default range and disables its dependent controls; released, it holds no range.
 */
public class AdapterForSliderButton
{
   private final Button button;

   private final AdjustableDoubleRange defaultRange;

   private final List dependentComponents = new ArrayList();

   private AdjustableDoubleRange sliderRange;

   public AdapterForSliderButton(Composite parent, AdjustableDoubleRange defaultRange)
   {
      this.defaultRange = defaultRange;
      button = new Button(parent, SWT.TOGGLE);
      button.setText("\u00b1"); //$NON-NLS-1$
      button.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            setSliderRange(button.getSelection() ? new AdjustableDoubleRange(
                  AdapterForSliderButton.this.defaultRange) : null);
         }
      });
   }

   public void addDependentComponent(Control control)
   {
      dependentComponents.add(control);
   }

   public Control getControl()
   {
      return button;
   }

   /**
    * @return the slider's range, null when the value is not adjustable
    */
   public AdjustableDoubleRange getSliderRange()
   {
      return sliderRange;
   }

   public void setSliderRange(AdjustableDoubleRange sliderRange)
   {
      this.sliderRange = sliderRange;
      button.setSelection(sliderRange != null);
      button.setToolTipText(sliderRange == null ? "" : sliderRange.getLabel() + ": " //$NON-NLS-1$ //$NON-NLS-2$
            + sliderRange.getMinValue() + " - " + sliderRange.getMaxValue()); //$NON-NLS-1$
      for (Iterator i = dependentComponents.iterator(); i.hasNext();)
      {
         ((Control) i.next()).setEnabled(sliderRange == null && button.getEnabled());
      }
   }
}
