package org.eclipse.stardust.reporting.oda.processes.ui.components.expression;

import org.eclipse.birt.report.designer.ui.dialogs.ExpressionBuilder;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class CustomExpressionBuilder extends ExpressionBuilder
{

   private View view;

   /**
    * The provider supplies both the category tree shown in the dialog and the view kept here. It
    * must not be null, since getView is called on it right after it is set.
    */
   public CustomExpressionBuilder(Shell parentShell, String initExpression,
         CustomExpressionProvider provider)
   {
      super(parentShell, initExpression);

      setExpressionProvider(provider);
      view = provider.getView();
   }

   /**
    * SaveAndClose Button should be always enabled without defined rules
    */
   protected boolean validateScript()
   {
      return true;
   }

   // Looks up the "sourceViewer" field; the result is not used, so this always returns an empty string.
   private String getCurrentTextSelection()
   {
      try
      {
         super.getClass().getDeclaredField("sourceViewer");
      }
      catch (Exception e)
      {
      }
      return "";
   }
}
