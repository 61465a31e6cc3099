/*
 * Pairs a status label with an SWT text field holding a whole number, clamping values to a range
 * and marking out-of-range input on the label. Values are kept as doubles and only rounded when
 * written to the field. Reading and writing both pass through verify, and until configure runs the
 * range is [0, 0].
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.commongui.VerifyIntegerFormat;
import org.eclipse.stardust.modeling.common.platform.validation.IQuickValidationStatus;
import org.eclipse.stardust.modeling.common.ui.jface.utils.FormBuilder;
import org.eclipse.stardust.modeling.common.ui.jface.widgets.LabelWithStatus;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class AdapterForIntegerWidget
{
   LabelWithStatus label;
   Text control;
   
   double minValue = 0.0;
   double maxValue = 0.0;
   double defaultValue = 0.0;
   VerifyIntegerFormat verify;
   
   public AdapterForIntegerWidget(Composite parent, int style, String labelText)
   {
      label = FormBuilder.createLabelWithRightAlignedStatus(parent, labelText);
      
      control = new Text(parent, style);
      control.setToolTipText(labelText);
   }

   public void configure(double min, double max, double inc)
   {
      // The default is the lower bound and is returned when the text cannot be parsed.
      defaultValue = min;
      minValue = min;
      maxValue = max;
      
      // Attach the number format verifier to the text control
      verify = new VerifyIntegerFormat();
      // Each configure call attaches another verifier, so a second call leaves two listeners on
      // the field.
      control.addFocusListener(verify);
      control.addVerifyListener(verify);
   }
   
   public void reconfigure(double min, double max)
   {
      // Changes only the range; the default stays at the first min.
      minValue = min;
      maxValue = max;
   }
   
   public LabelWithStatus getLabel()
   {
      return label;
   }

   public Control getControl()
   {
      return control;
   }
   
   public double getValue()
   {
      return convert(control.getText());
   }
   
   public void setValue(double value)
   {
      control.setText(convert(value));
   }
   
   public void setValue(Double value)
   {
      setValue(value != null ? value.doubleValue() : 0);
   }

   public void addModifyListener(ModifyListener listener)
   {
      control.addModifyListener(listener);
   }
   
   public double verify(double value)
   {
      // E.g. with range [1, 5], 7 flags an error and returns 5; NaN fails both comparisons and is
      // reported OK.
      if (value < minValue || value > maxValue)
      {
         label.setValidationStatus(IQuickValidationStatus.ERRORS);
         label.setToolTipText(Simulation_Modeling_Messages.ERROR_VALUE_OUTSIDE_OF_RANGE
               + " " + Simulation_Modeling_Messages.ERROR_TRAY_OTHER_TIME_UNIT);
         value = Math.max(minValue, Math.min(maxValue, value));
      }
      else
      {
         label.setValidationStatus(IQuickValidationStatus.OK);
         label.setToolTipText(""); //$NON-NLS-1$
      }
      
      return value;
   }
   
   /**
    * The text is parsed as a double, so getValue returns it unrounded; unparsable or null text
    * gives the default without touching the label.
    */
   public double convert(String s)
   {
      try
      {
         return verify(Double.parseDouble(s));
      }
      catch (Exception e)
      {
         // An expected error that must be handled.
         return defaultValue;
      }
   }

   private String convert(double value)
   {
      value = verify(value);
      // Rounds half up before the cast, e.g. 2.5 shows as "3" and -2.5 as "-2".
      return(Integer.toString((int) Math.round(value)));
   }
}
