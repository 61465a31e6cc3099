/*
 * Tests the expression builder against a small process-instance report. One test walks
 * CustomExpressionProvider's category tree, insert texts and operator list. The other drives a
 * real CustomExpressionBuilder dialog by firing SWT events at its list, tree, table and buttons,
 * then checks that the resulting text turns into the expected SQL filter. Report gives both tests
 * the same three column sources, and its where method switches the report to builder mode before
 * translating.
 */
package org.eclipse.stardust.reporting.oda.processes.ui.components.expression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.birt.report.designer.ui.dialogs.Operator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.stardust.engine.api.query.DataPrefetchHint;
import org.eclipse.stardust.reporting.common.DataColumn;
import org.eclipse.stardust.reporting.common.ForeignDataColumn;
import org.eclipse.stardust.reporting.common.ForeignDataDescriptor;
import org.eclipse.stardust.reporting.common.ProcessInstanceView;
import org.eclipse.stardust.reporting.common.StructDataColumn;
import org.eclipse.stardust.reporting.common.StructDataDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/**
 * The expression builder on a process-instance report with a data, a structured-data and a
 * foreign-data column.
 */
class ExpressionBuilderTest
{
   /**
    * Exposes the report's filter expression as SQL.
    */
   static class Report extends ProcessInstanceView
   {
      /**
       * Adds a plain data column, a structured-data descriptor with one Long column, and a
       * foreign-data descriptor named cust; the provider later shows these under Process Data and
       * Foreign Data.
       */
      Report()
      {
         addGroupColumn(new DataColumn(this, "Customer", "Customer", String.class, "Customer"));
         StructDataDescriptor order = new StructDataDescriptor(this, new DataPrefetchHint(
               "{Shop}Order", null));
         order.addGroupColumn(new StructDataColumn(this, "Amount", "Amount", Long.class,
               "amount"));
         addColumnProvider(order);
         ForeignDataDescriptor customer = new ForeignDataDescriptor(this, "cust",
               "public.customer.pi_oid", "OID", false);
         customer.addGroupColumn(new ForeignDataColumn(this, "Region", "Region", String.class,
               "public.customer.region"));
         addColumnProvider(customer);
      }

      /**
       * Builder mode is set before the expression, then the fragment is requested with no
       * parameter values.
       */
      String where(String expression)
      {
         setUsingExpressionBuilder(true);
         setExpression(expression);
         return getWhereExpressionFragment(new Object[0], false);
      }
   }

   /**
    * Keeps element order, so whole arrays of display texts can be compared.
    */
   private static String[] texts(CustomExpressionProvider provider, Object[] elements)
   {
      String[] texts = new String[elements.length];
      for (int i = 0; i < elements.length; i++)
      {
         texts[i] = provider.getDisplayText(elements[i]);
      }
      return texts;
   }

   /**
    * An unknown text makes indexOf return -1, so the array access throws and the test fails at the
    * lookup.
    */
   private static Object child(CustomExpressionProvider provider, Object parent, String text)
   {
      Object[] children = provider.getChildren(parent);
      return children[Arrays.asList(texts(provider, children)).indexOf(text)];
   }

   @Test
   void theProviderListsTheReportsColumnsParametersAndOperators()
   {
      CustomExpressionProvider provider = new CustomExpressionProvider(new Report());

      Object[] categories = provider.getCategory();
      assertArrayEquals(new String[] {"Columns", "Parameters"}, texts(provider, categories));
      assertArrayEquals(new String[] {"Predefined", "Process Data", "Foreign Data"}, texts(
            provider, provider.getChildren(categories[0])));
      Object predefined = child(provider, categories[0], "Predefined");
      // Only the count of predefined columns and the State entry are checked.
      assertEquals(16, provider.getChildren(predefined).length);
      Object state = child(provider, predefined, "State (Integer)");
      // The spaces around an inserted name keep it apart from neighbouring text, as the second
      // test's result shows.
      assertEquals(" State ", provider.getInsertText(state));
      Object processData = child(provider, categories[0], "Process Data");
      assertArrayEquals(new String[] {"Customer (String)", "Order"}, texts(provider, provider
            .getChildren(processData)));
      assertArrayEquals(new String[] {"Amount (Long)"}, texts(provider, provider.getChildren(
            child(provider, processData, "Order"))));
      Object foreignData = child(provider, categories[0], "Foreign Data");
      assertArrayEquals(new String[] {"Region (String)"}, texts(provider, provider.getChildren(
            child(provider, foreignData, "cust"))));
      assertTrue(provider.hasChildren(foreignData));
      assertEquals(false, provider.hasChildren(state));

      // Parameters are inserted as references of the form ${DataSetParameter.<name>}.
      Object parameters = child(provider, categories[1], "Data Set Parameters");
      assertEquals(" ${DataSetParameter.Start Date} ", provider.getInsertText(child(provider,
            parameters, "Start Date")));

      Operator[] operators = provider.getOperators();
      String[] symbols = new String[operators.length];
      for (int i = 0; i < operators.length; i++)
      {
         symbols[i] = operators[i].symbol;
      }
      // Sixteen entries, including the two null symbols at positions 6 and 13, so this assertion
      // fixes the whole layout of the operator list.
      assertArrayEquals(new String[] {"=", "<>", "<", "<=", ">", ">=", null, "NOT", "IN()",
            "LIKE", "BETWEEN", "IS NULL", "!IS NULL", null, "AND", "OR"}, symbols);
      // Entry 12 is labelled "!IS NULL" but inserts " IS NOT NULL ".
      assertEquals(" IS NOT NULL ", operators[12].insertString);
   }

   /**
    * Depth-first search in child order that tests a composite before its descendants; returns null
    * when nothing matches.
    */
   private static Control find(Composite parent, Predicate<Control> test)
   {
      Control[] children = parent.getChildren();
      for (int i = 0; i < children.length; i++)
      {
         if (test.test(children[i]))
         {
            return children[i];
         }
         if (children[i] instanceof Composite)
         {
            Control found = find((Composite) children[i], test);
            if (found != null)
            {
               return found;
            }
         }
      }
      return null;
   }

   /**
    * Matches either by label or by data; JFace stores a dialog button's id as its data, which is
    * how OK_ID finds the OK button.
    */
   private static Button button(Shell dialog, Object textOrData)
   {
      return (Button) find(dialog, control -> control instanceof Button
            && (textOrData.equals(((Button) control).getText()) || textOrData.equals(control
                  .getData())));
   }

   @Test
   void aColumnAndAnOperatorPickedInTheDialogMakeTheReportsFilter()
   {
      Report report = new Report();
      Shell shell = new Shell(Display.getDefault());
      CustomExpressionBuilder builder = new CustomExpressionBuilder(shell, "State = 2 AND",
            new CustomExpressionProvider(report));
      // Without blocking, open returns at once, so the test can drive the dialog itself; the
      // initial text becomes the expression's start.
      builder.setBlockOnOpen(false);
      builder.open();
      Shell dialog = builder.getShell();

      // The first List is the category list; Selection is fired by hand because a programmatic
      // setSelection sends no event.
      List categories = (List) find(dialog, control -> control instanceof List);
      categories.setSelection(0);
      categories.notifyListeners(SWT.Selection, new Event());
      Tree tree = (Tree) find(dialog, control -> control instanceof Tree);
      Event choice = new Event();
      // Tree item 1 must be Process Data, since its first table row is asserted to be Customer;
      // the event carries the item the way a real click's would.
      choice.item = tree.getItem(1);
      tree.setSelection(tree.getItem(1));
      tree.notifyListeners(SWT.Selection, choice);
      Table items = (Table) find(dialog, control -> control instanceof Table);
      TableItem customer = items.getItem(0);
      assertEquals("Customer (String)", customer.getText());
      Event doubleClick = new Event();
      doubleClick.item = customer;
      items.setSelection(customer);
      // DefaultSelection stands in for a double click, which inserts the column into the
      // expression.
      items.notifyListeners(SWT.DefaultSelection, doubleClick);
      button(dialog, "IS NULL").notifyListeners(SWT.Selection, new Event());
      // Firing Selection on OK runs the dialog's OK handling, which sets the return code and the
      // result.
      button(dialog, IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());

      assertEquals(Window.OK, builder.getReturnCode());
      // The two spaces after Customer come from the column's trailing space and the operator's
      // leading one.
      assertEquals("State = 2 AND Customer  IS NULL ", builder.getResult());
      // State maps to pi.state and Customer to DV_1.string_value, and the whole filter is wrapped
      // in parentheses.
      assertEquals("(pi.state = 2 AND DV_1.string_value IS NULL)", report.where(builder
            .getResult()));
      // Disposing the parent shell also disposes the dialog's child shell.
      shell.dispose();
   }
}
