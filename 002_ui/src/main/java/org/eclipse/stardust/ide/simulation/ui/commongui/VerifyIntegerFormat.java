package org.eclipse.stardust.ide.simulation.ui.commongui;

/**
 * Lets into a text field only what can start a whole number, such as "-" or "42".
 */
public class VerifyIntegerFormat extends VerifyDoubleFormat
{
   public VerifyIntegerFormat()
   {
      super("-?\\d*"); //$NON-NLS-1$
   }
}
