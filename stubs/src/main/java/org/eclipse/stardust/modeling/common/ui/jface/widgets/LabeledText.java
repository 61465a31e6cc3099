/*
 * Stand-in for the process modeler's labeled text field: a text with its label beside it.
 */
package org.eclipse.stardust.modeling.common.ui.jface.widgets;

import org.eclipse.swt.widgets.Text;

public class LabeledText
{
   private final Text text;

   public LabeledText(Text text)
   {
      this.text = text;
   }

   public Text getText()
   {
      return text;
   }
}
