/*
 * Pairs a status label with an SWT text field holding a decimal number, clamping values to a range
 * and marking out-of-range input on the label. Reading and writing both pass through verify, so
 * each also updates the label's status. Until configure runs, the range is [0, 0] and no formatter
 * exists.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.commongui.VerifyDoubleFormat;
import org.eclipse.stardust.modeling.common.platform.validation.IQuickValidationStatus;
import org.eclipse.stardust.modeling.common.ui.jface.utils.FormBuilder;
import org.eclipse.stardust.modeling.common.ui.jface.widgets.LabelWithStatus;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class AdapterForDoubleWidget
{
   LabelWithStatus label;
   Text control;
   
   DecimalFormat precisionFormatter;
   
   double minValue = 0.0;
   double maxValue = 0.0;
   double defaultValue = 0.0;

   VerifyDoubleFormat verify;

   public AdapterForDoubleWidget(Composite parent, int style, String labelText)
   {

      label = FormBuilder.createLabelWithRightAlignedStatus(parent, labelText);
      
      control = new Text(parent, style);
      control.setToolTipText(labelText);
   }

   public void configure(int precision, double min, double max, double inc)
   {
      // The pattern is "0." followed by precision zeros, e.g. precision 2 gives "0.00"; precision
      // above 9 runs past the string and throws. Locale.US keeps '.' as the decimal separator
      // regardless of the user's locale.
      precisionFormatter = new DecimalFormat("0.000000000".substring(0, 2+precision),
            new DecimalFormatSymbols(Locale.US));
      
      // The default is the lower bound and is returned when the text cannot be parsed.
      defaultValue = min;
      minValue = min;
      maxValue = max;

      // Attach the number format verifier to the text control
      verify = new VerifyDoubleFormat();
      // Each configure call attaches another verifier, so calling it twice leaves two listeners on
      // the field.
      control.addFocusListener(verify);
      control.addVerifyListener(verify);
   }
   
   public void reconfigure(double min, double max)
   {
      // Changes only the range; the default stays at the first min, and the shown text is not
      // rechecked until the next conversion.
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
      // E.g. with range [0, 10], 12 flags an error and returns 10. NaN fails both comparisons, so
      // it is reported OK and returned as is.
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
    * Empty, null or non-numeric text returns the default without changing the label status.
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

   /**
    * Clamps before formatting, so setValue never displays an out-of-range number; without a
    * formatter, Double.toString is used.
    */
   private String convert(double value)
   {
      value = verify(value);
      return(precisionFormatter == null ? Double.toString(value)
         : precisionFormatter.format(value));
   }
}
