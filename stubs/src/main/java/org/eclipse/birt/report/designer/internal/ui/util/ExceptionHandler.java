/*
 * Stand-in for the report designer's exception handler: it logs the exception and shows its
 * message in an error dialog on the current display's active shell.
 */
package org.eclipse.birt.report.designer.internal.ui.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExceptionHandler
{
   public static void handle(Throwable e)
   {
      Logger.getLogger(ExceptionHandler.class.getName()).log(Level.WARNING, e.getMessage(), e);
      Display display = Display.getCurrent();
      if (display != null)
      {
         MessageDialog.openError(display.getActiveShell(), "Error", e.getMessage());
      }
   }
}
