/*
 * Tests the process-database data-source page through its helper. Each test gets a fresh shell and
 * page filled from one stored ODAHOME string, then checks field loading, how choosing a driver
 * changes the URL, how the driver dialog reloads the list, and what saving returns. Dialogs that
 * the helper opens run their own event loop, so whenOpen queues code on the display that finds and
 * drives them once they are open. PluginRegistry.install runs first so that the helper can see
 * contributed extensions such as the worktime calculator.
 */
package org.eclipse.stardust.reporting.oda.processes.ui.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.stardust.reporting.common.utils.EncodingChecker;
import org.eclipse.stardust.reporting.oda.jdbc.ui.dialogs.JdbcDriverManagerDialog;
import org.eclipse.stardust.reporting.oda.processes.ui.ProcessDatabaseUI_Messages;
import org.eclipse.stardust.reporting.oda.processes.ui.wizards.Constants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.registry.PluginRegistry;

class ProcessDatabaseDataSourceHelperTest
{
   /**
    * Extension id of the default calculator; the helper must report this id whether the stored
    * value is the id or the class name.
    */
   private static final String CALCULATOR = "org.eclipse.stardust.reporting.common.defaultWorktimeCalculator";

   /**
    * Field order, as storedPropertiesFillEveryField reads it back: two empty entries, name,
    * driver, URL, user, encoded password, schema pattern, calculator, default schema, partition.
    */
   private static final String STORED = ";;Sales;org.h2.Driver;jdbc:h2:mem:sales;sa;"
         + EncodingChecker.instance().checkEncoding("secret") + ";PUBLIC%;" + CALCULATOR
         + ";PUBLIC;default";

   /**
    * JUnit creates a new instance for each test, so each test gets its own shell, which close()
    * disposes.
    */
   private final Shell shell = new Shell(Display.getDefault());

   private final DataSourcePage page = new DataSourcePage();

   /**
    * A page whose control is the helper's composite, as the report designer's pages have it.
    */
   static class DataSourcePage extends DialogPage
   {
      final ProcessDatabaseDataSourceHelper helper = new ProcessDatabaseDataSourceHelper(this);

      public void createControl(Composite parent)
      {
         setControl(helper.createPageCustomControl(parent));
      }
   }

   /**
    * Does the runtime's part, once per JVM: every plugin.xml on the class path is one plug-in.
    */
   @BeforeAll
   static void registerPluginXmls() throws Exception
   {
      PluginRegistry.install();
   }

   @BeforeEach
   void load()
   {
      // The order matters: the controls are built first, then the properties are handed over, then
      // init fills the controls from them.
      page.createControl(shell);
      Properties properties = new Properties();
      properties.setProperty(Constants.ODAHOME, STORED);
      page.helper.setInitialProperties(properties);
      page.helper.initPageCustomControl();
   }

   @AfterEach
   void close()
   {
      shell.dispose();
   }

   /**
    * Depth-first in child order, so the index that find takes counts matches in that order.
    */
   private static void collect(Composite composite, Class type, List found)
   {
      Control[] children = composite.getChildren();
      for (int i = 0; i < children.length; i++)
      {
         if (type.isInstance(children[i]))
         {
            found.add(children[i]);
         }
         if (children[i] instanceof Composite)
         {
            collect((Composite) children[i], type, found);
         }
      }
   }

   private static Object find(Composite composite, Class type, int index)
   {
      List found = new ArrayList();
      collect(composite, type, found);
      // Fewer matches than index + 1 throws IndexOutOfBoundsException, which fails the test right
      // there.
      return found.get(index);
   }

   /**
    * Runs the action on the shell of a dialog of the type once the next dialog is open.
    */
   private static void whenOpen(Class dialogType, Consumer<Shell> action)
   {
      // asyncExec runs the action only when an event loop runs, here the loop of the dialog opened
      // next, so it must be queued before the call that opens that dialog.
      Display.getDefault().asyncExec(() -> {
         Shell[] shells = Display.getDefault().getShells();
         for (int i = 0; i < shells.length; i++)
         {
            // A JFace window stores itself as its shell's data, which is how the dialog type is
            // recognised.
            if (dialogType.isInstance(shells[i].getData()))
            {
               action.accept(shells[i]);
            }
         }
      });
   }

   private static void select(Control control)
   {
      // Selection is sent by hand because programmatic changes send no event.
      control.notifyListeners(SWT.Selection, new Event());
   }

   @Test
   void storedPropertiesFillEveryField()
   {
      assertEquals("Sales", page.helper.getDataSourceName());
      // The combo shows the class name followed by its version, so only the prefix is checked.
      assertTrue(((Combo) find(shell, Combo.class, 0)).getText().startsWith("org.h2.Driver ("));
      assertEquals("jdbc:h2:mem:sales", page.helper.getDatabaseURL());
      assertEquals("sa", page.helper.getDatabaseAccount());
      assertEquals("secret", page.helper.getDatabasePassword());
      assertEquals("PUBLIC%", page.helper.getSchemaPatterns());
      assertEquals(CALCULATOR, page.helper.getWorktimeCalculatorExtensionIdentifier());
      assertEquals("PUBLIC", page.helper.getDatabaseDefaultSchema());
      assertEquals("default", page.helper.getDatabasePartition());

      // a calculator stored by its class name is mapped to its contribution
      Properties properties = new Properties();
      // Stores the calculator by class name instead of extension id.
      properties.setProperty(Constants.ODAHOME, STORED.replace(CALCULATOR,
            "org.eclipse.stardust.reporting.common.worktime.DefaultWorktimeCalculator"));
      page.helper.setInitialProperties(properties);
      page.helper.initPageCustomControl();
      assertEquals(CALCULATOR, page.helper.getWorktimeCalculatorExtensionIdentifier());

      // a calculator that is no longer installed is left unchosen, and the fields after it load
      properties.setProperty(Constants.ODAHOME, STORED.replace(CALCULATOR, "removed.calculator")
            .replace(";default", ";other"));
      page.helper.setInitialProperties(properties);
      page.helper.initPageCustomControl();
      // An unknown calculator is reported as an empty string.
      assertEquals("", page.helper.getWorktimeCalculatorExtensionIdentifier());
      assertEquals("other", page.helper.getDatabasePartition());
   }

   @Test
   void choosingADriverWithATemplateReplacesTheUrl()
   {
      Combo drivers = (Combo) find(shell, Combo.class, 0);
      // The first listed driver is expected to be H2; selecting it replaces the stored
      // jdbc:h2:mem:sales URL with H2's template.
      drivers.deselectAll();
      drivers.select(0);
      select(drivers);
      assertEquals("jdbc:h2:<database>", page.helper.getDatabaseURL());
   }

   @Test
   void manageReloadsTheDriversOnOkOnly()
   {
      Button manage = (Button) find(shell, Button.class, 0);
      // Closing the dialog without OK must leave the stored URL as it was.
      whenOpen(JdbcDriverManagerDialog.class, dialog -> dialog.close());
      select(manage);
      assertEquals("jdbc:h2:mem:sales", page.helper.getDatabaseURL());

      List listed = new ArrayList();
      whenOpen(JdbcDriverManagerDialog.class, dialog -> {
         listed.add(((Table) find(dialog, Table.class, 0)).getItem(0).getText(1));
         // The default button is OK, and pressing it makes the helper reload its driver list.
         select(dialog.getDefaultButton());
      });
      select(manage);
      // Column 1 of the first row is the URL template of the first driver.
      assertEquals(List.of("jdbc:h2:<database>"), listed);
      // the same driver is selected in the reloaded list, which puts its template in the URL
      assertTrue(((Combo) find(shell, Combo.class, 0)).getText().startsWith("org.h2.Driver ("));
      assertEquals("jdbc:h2:<database>", page.helper.getDatabaseURL());
      assertTrue(manage.isEnabled());
   }

   @Test
   void savingIsRefusedByTheLicenceGate()
   {
      ((Text) find(shell, Text.class, 0)).setText("Other");
      List shown = new ArrayList();
      whenOpen(MessageDialog.class, dialog -> {
         List labels = new ArrayList();
         collect(dialog, Label.class, labels);
         for (int i = 0; i < labels.size(); i++)
         {
            shown.add(((Label) labels.get(i)).getText());
         }
         dialog.close();
      });
      // Saving opens the licence message, whose labels whenOpen records before closing it.
      Properties saved = page.helper.collectCustomProperties();
      // The saved string equals the loaded one, so the edited name "Other" is not kept.
      assertEquals(STORED, saved.getProperty(Constants.ODAHOME));
      assertTrue(shown.contains(ProcessDatabaseUI_Messages.LicenseMessage));
   }
}
