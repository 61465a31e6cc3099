/*
 * Runs the data-source page outside the report designer. It registers the class path's plugin.xml
 * files, builds stored properties in the page's ';'-joined form, and shows the page in a one-page
 * wizard. The page builds the helper's composite and then fills it from the stored properties.
 * Finish prints the collected properties, so they can be compared with the stored line printed at
 * start.
 */
package org.eclipse.stardust.examples;

import java.util.Properties;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.stardust.reporting.common.utils.EncodingChecker;
import org.eclipse.stardust.reporting.oda.processes.ui.helper.ProcessDatabaseDataSourceHelper;
import org.eclipse.stardust.reporting.oda.processes.ui.wizards.Constants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import stubs.registry.PluginRegistry;

/**
 * Opens 004_ui's process-database data-source page in a wizard, filled from stored properties.
 * Finish prints what the page collects.
 */
public class DataSourcePageExample
{
   /**
    * The report designer's data-source page: its control is the helper's composite.
    */
   static class DataSourceWizardPage extends WizardPage
   {
      final ProcessDatabaseDataSourceHelper helper = new ProcessDatabaseDataSourceHelper(this);

      private final Properties stored;

      DataSourceWizardPage(Properties stored)
      {
         // WizardPage requires a page name; the title appears in the wizard's header.
         super("processDatabase"); //$NON-NLS-1$
         setTitle("Process database data source");
         this.stored = stored;
      }

      public void createControl(Composite parent)
      {
         // The controls must exist before initPageCustomControl fills them from the properties set
         // next.
         setControl(helper.createPageCustomControl(parent));
         helper.setInitialProperties(stored);
         helper.initPageCustomControl();
      }
   }

   public static void main(String[] args) throws Exception
   {
      // Runs before any page is built, so the helper can find contributed extensions such as the
      // worktime calculator.
      PluginRegistry.install();

      Properties stored = new Properties();
      // The password is stored in encoded form, so it goes through EncodingChecker first.
      stored.setProperty(Constants.ODAHOME,
            ";;Audit trail;org.h2.Driver;jdbc:h2:mem:audittrail;sa;"
                  + EncodingChecker.instance().checkEncoding("secret") + ";PUBLIC%;"
                  + "org.eclipse.stardust.reporting.common.defaultWorktimeCalculator;PUBLIC;default");
      System.out.println("stored:    " + stored);

      // A Display must exist before any shell is created.
      Display display = new Display();
      DataSourceWizardPage page = new DataSourceWizardPage(stored);
      Wizard wizard = new Wizard()
      {
         public void addPages()
         {
            addPage(page);
         }

         public boolean performFinish()
         {
            System.out.println("collected: " + page.helper.collectCustomProperties());
            return true;
         }
      };
      wizard.setWindowTitle("New Data Source");
      // A null parent makes the wizard dialog a top-level shell.
      WizardDialog dialog = new WizardDialog(null, wizard);
      // create builds the shell; getShell returns null until then, so create must come before the
      // size is set.
      dialog.create();
      // the computed size leaves out the page's last row
      dialog.getShell().setSize(700, 600);
      // Blocks until the wizard closes, after which the display is disposed.
      dialog.open();
      display.dispose();
   }
}
