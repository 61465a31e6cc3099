package org.eclipse.stardust.examples;

import org.eclipse.jface.window.Window;
import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.reporting.common.DataColumn;
import org.eclipse.stardust.reporting.common.ForeignDataColumn;
import org.eclipse.stardust.reporting.common.ForeignDataDescriptor;
import org.eclipse.stardust.reporting.common.ProcessInstanceView;
import org.eclipse.stardust.reporting.common.StructDataColumn;
import org.eclipse.stardust.reporting.common.StructDataDescriptor;
import org.eclipse.stardust.reporting.oda.processes.ui.components.expression.CustomExpressionBuilder;
import org.eclipse.stardust.reporting.oda.processes.ui.components.expression.CustomExpressionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the expression builder on the columns and parameters of a process-instance report with a
 * data column (Customer), a structured-data column (the Amount of the data Order) and a
 * foreign-data column (the Region of a customer table), and prints the filter expression
 * confirmed with OK.
 */
public class ExpressionBuilderExample
{
   public static void main(String[] args)
   {
      Display display = new Display();
      ProcessInstanceView view = new ProcessInstanceView();
      view.addGroupColumn(new DataColumn(view, "Customer", "Customer", String.class, "Customer"));
      StructDataDescriptor order = new StructDataDescriptor(view, new DataPrefetchHint(
            "{Shop}Order", null));
      order.addGroupColumn(new StructDataColumn(view, "Amount", "Amount", Long.class, "amount"));
      view.addColumnProvider(order);
      ForeignDataDescriptor customer = new ForeignDataDescriptor(view, "Customers",
            "public.customer.pi_oid", "OID", false);
      customer.addGroupColumn(new ForeignDataColumn(view, "Region", "Region", String.class,
            "public.customer.region"));
      view.addColumnProvider(customer);

      CustomExpressionBuilder builder = new CustomExpressionBuilder(new Shell(display),
            "State = 2 AND", new CustomExpressionProvider(view));
      if (builder.open() == Window.OK)
      {
         System.out.println(builder.getResult());
      }
      display.dispose();
   }
}
