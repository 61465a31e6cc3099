package org.eclipse.stardust.ide.simulation.ui.commongui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets into a text field only what can start a decimal number, such as "-", "12." or "3.25",
 * and selects the whole text when the field gets the focus.
 */
public class VerifyDoubleFormat implements FocusListener, VerifyListener
{
   private final String pattern;

   public VerifyDoubleFormat()
   {
      this("-?\\d*\\.?\\d*"); //$NON-NLS-1$
   }

   protected VerifyDoubleFormat(String pattern)
   {
      this.pattern = pattern;
   }

   public void verifyText(VerifyEvent e)
   {
      String text = ((Text) e.widget).getText();
      String result = text.substring(0, e.start) + e.text + text.substring(e.end);
      e.doit = result.matches(pattern);
   }

   public void focusGained(FocusEvent e)
   {
      ((Text) e.widget).selectAll();
   }

   public void focusLost(FocusEvent e)
   {
   }
}
