/*
 * Builds and fills the data source page for a process database connection, and turns its fields
 * into one stored property. createPageCustomControl creates the text fields and two combo viewers,
 * one for JDBC drivers found by JdbcToolKit and one for work-time calculators from an extension
 * point. initPageCustomControl runs afterwards: it splits the ODAHOME property that
 * setInitialProperties supplied into fields and fills the widgets. collectCustomProperties goes
 * the other way, with getEncoding joining the field values with semicolons into ODAHOME. Both
 * directions first run checkEncoding, which turns a failed plug-in initialization into a
 * ServiceNotAvailableException carrying the license message.
 */
package org.eclipse.stardust.reporting.oda.processes.ui.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.birt.report.designer.internal.ui.util.ExceptionHandler;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.engine.api.model.Modules;
import org.eclipse.stardust.engine.api.runtime.ServiceNotAvailableException;
import org.eclipse.stardust.modeling.common.ui.jface.utils.FormBuilder;
import org.eclipse.stardust.reporting.common.LogUtils;
import org.eclipse.stardust.reporting.common.Logger;
import org.eclipse.stardust.reporting.common.compatibility.CompatibilityRegistry;
import org.eclipse.stardust.reporting.common.plugin.ReportingPlugin;
import org.eclipse.stardust.reporting.common.utils.EncodingChecker;
import org.eclipse.stardust.reporting.common.utils.Tokenizer;
import org.eclipse.stardust.reporting.oda.jdbc.ui.dialogs.JdbcDriverManagerDialog;
import org.eclipse.stardust.reporting.oda.jdbc.ui.util.JDBCDriverInformation;
import org.eclipse.stardust.reporting.oda.jdbc.ui.util.JdbcToolKit;
import org.eclipse.stardust.reporting.oda.processes.ui.ProcessDatabaseUI_Messages;
import org.eclipse.stardust.reporting.oda.processes.ui.wizards.Constants;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProcessDatabaseDataSourceHelper
{
   private static Logger log = LogUtils.getLogger(ProcessDatabaseDataSourceHelper.class);

   // ui attributes
   private transient Text dataSourceNameText = null;
   /**
    * Input is the list of JDBCDriverInformation from JdbcToolKit; selecting an entry may overwrite
    * the URL field with that driver's URL template.
    */
   private transient ComboViewer driverClassNameViewer = null;
   private transient Text databaseURLText = null;
   private transient Text databaseAccountText = null;
   private transient Text databasePasswordText = null;
   private transient Text databaseDefaultSchemaText = null;
   private transient Text databasePartitionText = null;
   private transient Text schemaPatterns = null;
   /**
    * Elements are IExtension objects of the work-time calculator extension point, each labelled by
    * its unique identifier.
    */
   private transient ComboViewer worktimeCalculatorViewer = null;
   private transient Button manageButton = null;

   /**
    * Supplies the shell for the driver manager dialog and the busy indicator.
    */
   private DialogPage parentPage = null;
   private static String LICENSE_MESSAGE = ProcessDatabaseUI_Messages.LicenseMessage;

   private static final String JDBC_EXTENSION_ID = "org.eclipse.birt.report.data.oda.jdbc"; //$NON-NLS-1$

   /**
    * Set in createPageCustomControl and reused by initPageCustomControl to look up a stored
    * calculator id.
    */
   private IExtensionPoint point;

   /**
    * Data source properties.
    */
   private Properties properties = new Properties();

   /**
    * @param parentPage
    */
   public ProcessDatabaseDataSourceHelper(DialogPage parentPage)
   {
      super();
      this.parentPage = parentPage;
   }

   public Composite createPageCustomControl(Composite parent)
   {
      parent.setLayout(new GridLayout());

      Composite mainComposite = FormBuilder.createComposite(parent, 1);

      Composite lableComposite = FormBuilder.createComposite(mainComposite, 2);

      dataSourceNameText = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.DataSourceName).getText();
      driverClassNameViewer = (ComboViewer) FormBuilder.createComboViewer(lableComposite,
            ProcessDatabaseUI_Messages.DriverClassName, Collections.EMPTY_LIST)
            .getViewer();
      driverClassNameViewer.setContentProvider(new ArrayContentProvider());
      driverClassNameViewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            JDBCDriverInformation driverInfo = (JDBCDriverInformation) element;
            return driverInfo.getDisplayString();
         }
      });
      // Picking a driver replaces whatever URL was typed with that driver's URL format. This
      // happens only when the format is non-empty, so drivers without one leave the URL untouched.
      driverClassNameViewer.addSelectionChangedListener(new ISelectionChangedListener()
      {
         public void selectionChanged(SelectionChangedEvent event)
         {
            StructuredSelection selection = (StructuredSelection) event.getSelection();

            if (selection != null)
            {
               JDBCDriverInformation driverInfo = (JDBCDriverInformation) selection
                     .getFirstElement();
               if (driverInfo != null
                     && !StringUtils.isEmpty(driverInfo.getUrlFormat()))
               {
                  databaseURLText.setText(driverInfo.getUrlFormat());
               }
            }
         }
      });

      // Called with an empty name, so the list is loaded but nothing is selected. The listener
      // above, which writes to databaseURLText created just below, therefore does not run.
      initializeDriverClassViewer(""); //$NON-NLS-1$

      databaseURLText = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.DatabaseURL).getText();
      databaseAccountText = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.DatabaseAccount).getText();
      databasePasswordText = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.DatabasePassword, true).getText();
      databaseDefaultSchemaText = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.DatabaseDefaultSchema).getText();
      databasePartitionText = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.DatabasePartition).getText();

      worktimeCalculatorViewer = (ComboViewer) FormBuilder.createComboViewer(lableComposite,
            ProcessDatabaseUI_Messages.WorktimeCalculator, Collections.EMPTY_LIST)
            .getViewer();
      worktimeCalculatorViewer.setContentProvider(new ArrayContentProvider());
      worktimeCalculatorViewer.setLabelProvider(new LabelProvider()
      {
         public String getText(Object element)
         {
            IExtension extension = (IExtension) element;
            return extension.getUniqueIdentifier();
         }
      });

      IExtensionRegistry registry = Platform.getExtensionRegistry();
      point = registry
            .getExtensionPoint("org.eclipse.stardust.reporting.common.worktimeCalculator"); //$NON-NLS-1$
      if (point == null)
      {
         log.error("Extension point not found."); //$NON-NLS-1$
      }
      // Every extension contributed to the point is listed, in the order the registry returns
      // them.
      IExtension[] extensions = point.getExtensions();
      List list = new ArrayList();
      for (int i = 0; i < extensions.length; i++)
      {
         list.add(extensions[i]);
      }
      worktimeCalculatorViewer.setInput(list);

      schemaPatterns = FormBuilder.createLabeledText(lableComposite,
            ProcessDatabaseUI_Messages.SchemaPatterns).getText();

      // just pad the left cell with nothing.
      FormBuilder.createComposite(lableComposite, 1);

      Composite buttonComposite = FormBuilder.createComposite(lableComposite, 2);

      manageButton = FormBuilder.createButton(buttonComposite,
            ProcessDatabaseUI_Messages.ManageButton, new SelectionListener()
            {

               public void widgetDefaultSelected(SelectionEvent e)
               {
                  widgetSelected(e);
               }

               public void widgetSelected(SelectionEvent e)
               {
                  JdbcDriverManagerDialog dlg = new JdbcDriverManagerDialog(
                        getShell());

                  try
                  {
                     // The button stays disabled while the modal dialog is open and is re-enabled
                     // in finally, even if the dialog or the refresh throws.
                     manageButton.setEnabled(false);

                     if (dlg.open() == Window.OK)
                     {
                        // Runs the refresh with a busy cursor; when there is no shell, a null
                        // display is passed.
                        BusyIndicator.showWhile(getShell() == null ? null : //
                              getShell().getDisplay(), new Runnable()
                        {

                           public void run()
                           {
                              // Remembered before setInput replaces the list, so the same driver
                              // class can be selected again in the refreshed list. If that class
                              // is gone, nothing is selected.
                              String currentDriverClassName = getDriverClassName();
                              // refresh driver classes viewer
                              List lst = JdbcToolKit
                                    .getJdbcDriversFromODADir(JDBC_EXTENSION_ID);
                              driverClassNameViewer.setInput(lst);
                              Iterator iterator = lst.iterator();
                              JDBCDriverInformation driverInfo;
                              while (iterator.hasNext())
                              {
                                 driverInfo = (JDBCDriverInformation) iterator.next();
                                 if (driverInfo.getDriverClassName()
                                       .equals(currentDriverClassName))
                                 {
                                    driverClassNameViewer.setSelection(
                                          new StructuredSelection(driverInfo), true);
                                    break;
                                 }
                              }
                           }
                        });
                     }
                  }
                  finally
                  {
                     manageButton.setEnabled(true);
                  }
               }
            });

      // Leaves the URL, account and password fields enabled.
      refreshOnParameterSelection();

      return mainComposite;

   }

   /**
    * Requires createPageCustomControl to have run, since it writes to its widgets and uses point.
    * It also relies on setInitialProperties having supplied ODAHOME.
    */
   public void initPageCustomControl()
   {
      try
      {
         checkEncoding();
      }
      catch (ServiceNotAvailableException snae)
      {
         // a failed license check does not prevent loading the stored values
      }

      String location = properties.getProperty(Constants.ODAHOME);
      // the location holds the encoded password, so only its presence is logged
      log.debug("Location is " + (location == null ? "not set" : "set")); //$NON-NLS-1$
      // Fields are read at the positions getEncoding writes them: 2 data source name, 3 driver
      // class, 4 URL, 5 account, 6 encoded password, 7 schema patterns, 8 calculator id, 9 default
      // schema, 10 partition. Position 0 holds the JNDI path and 1 the empty field after it;
      // neither is read.
      Tokenizer tokenizer = new Tokenizer(location);
      dataSourceNameText.setText(tokenizer.getToken(2));
      // Reloads the driver list and selects the entry whose class name equals the stored one.
      initializeDriverClassViewer(tokenizer.getToken(3));
      databaseURLText.setText(tokenizer.getToken(4));
      databaseAccountText.setText(tokenizer.getToken(5));

      // The stored password is passed through EncodingChecker; an empty result leaves the password
      // field as it is.
      String checkedPassword = EncodingChecker.instance().checkDecoding(
            tokenizer.getToken(6));
      if (!StringUtils.isEmpty(checkedPassword))
      {
         databasePasswordText.setText(checkedPassword);
      }

      schemaPatterns.setText(tokenizer.getToken(7));

      // An empty calculator token leaves the combo's selection unchanged.
      if (!StringUtils.isEmpty(tokenizer.getToken(8)))
      {
         String extensionId = tokenizer.getToken(8);
         // The stored id goes through CompatibilityRegistry before it is looked up on the
         // extension point.
         extensionId = CompatibilityRegistry.get(extensionId);
         // a calculator that is no longer installed leaves the choice empty
         IExtension extension = point.getExtension(extensionId);
         worktimeCalculatorViewer.setSelection(extension == null ? StructuredSelection.EMPTY
               : new StructuredSelection(extension), true);
      }

      databaseDefaultSchemaText.setText(tokenizer.getToken(9));
      databasePartitionText.setText(tokenizer.getToken(10));
   }

   /**
    * Merges into the existing properties rather than replacing them; keys already present are
    * overwritten.
    */
   public void setInitialProperties(Properties dataSourceProps)
   {
      properties.putAll(dataSourceProps);
   }

   /**
    * Always returns the same Properties object. When savePage fails, the error has already been
    * reported and ODAHOME keeps its earlier value.
    */
   public Properties collectCustomProperties()
   {
      savePage();
      return properties;
   }

   /**
    * Returns false, after reporting through ExceptionHandler, if either the license check or
    * building the encoded string fails. On success ODAHOME is replaced.
    */
   private boolean savePage()
   {
      try
      {
         checkEncoding();
      }
      catch (ServiceNotAvailableException snae)
      {
         ExceptionHandler.handle(snae);
         return false;
      }

      try
      {
         properties.setProperty(Constants.ODAHOME, getEncoding());
      }
      catch (ServiceNotAvailableException snae)
      {
         ExceptionHandler.handle(snae);
         return false;
      }

      return true;
   }

   /**
    * Loads the driver list found for the JDBC ODA extension and selects the first entry whose
    * class name equals driverClassName exactly. An empty name, or no match, leaves the selection
    * empty.
    */
   private void initializeDriverClassViewer(String driverClassName)
   {
      List lst = JdbcToolKit.getJdbcDriversFromODADir(JDBC_EXTENSION_ID);
      driverClassNameViewer.setInput(lst);

      if (!StringUtils.isEmpty(driverClassName))
      {
         JDBCDriverInformation driverInfo;
         for (Iterator iterator = lst.iterator(); iterator.hasNext();)
         {
            driverInfo = (JDBCDriverInformation) iterator.next();
            if (driverInfo.getDriverClassName().equals(driverClassName))
            {
               driverClassNameViewer.setSelection(new StructuredSelection(driverInfo),
                     true);
               break;
            }
         }
      }
   }

   private void refreshOnParameterSelection()
   {
      databaseURLText.setEnabled(true);
      databaseAccountText.setEnabled(true);
      databasePasswordText.setEnabled(true);

   }

   /**
    * Returns the empty string when no driver is selected; getEncoding then stores that as an empty
    * field.
    */
   private String getDriverClassName()
   {
      StructuredSelection selection = (StructuredSelection) driverClassNameViewer
            .getSelection();
      Object selectedElement = selection.getFirstElement();
      if (selectedElement == null)
      {
         return "";
      }
      else
      {
         JDBCDriverInformation driverInfo = (JDBCDriverInformation) selectedElement;
         return driverInfo.getDriverClassName();
      }
   }

   public String getDatabaseURL()
   {
      return databaseURLText.getText();
   }

   public String getDatabaseAccount()
   {
      return databaseAccountText.getText();
   }

   public String getDatabasePassword()
   {
      return databasePasswordText.getText();
   }

   public String getDataSourceName()
   {
      return dataSourceNameText.getText();
   }

   public String getDatabaseDefaultSchema()
   {
      return databaseDefaultSchemaText.getText();
   }

   public String getDatabasePartition()
   {
      return databasePartitionText.getText();
   }

   public String getSchemaPatterns()
   {
      return schemaPatterns.getText();
   }

   /**
    * Always empty, so the stored string always begins with two separators.
    */
   public String getJNDIPath()
   {
      return "";
   }

   /**
    * Empty when no calculator is selected.
    */
   public String getWorktimeCalculatorExtensionIdentifier()
   {
      StructuredSelection selection = (StructuredSelection) worktimeCalculatorViewer
            .getSelection();
      Object selectedElement = selection.getFirstElement();
      if (selectedElement == null)
      {
         return "";
      }
      else
      {
         IExtension extension = (IExtension) selectedElement;
         return extension.getUniqueIdentifier();
      }
   }

   private Shell getShell()
   {
      return parentPage.getShell();
   }

   /**
    * Runs the plug-in extension initialization for the report designer module. A
    * ServiceNotAvailableException is replaced by one carrying the license message. Another
    * Throwable whose class name matches that exception, as with a copy loaded by a different class
    * loader, is treated the same way. Any other Throwable is caught and not rethrown.
    */
   private void checkEncoding()
   {
      try
      {
         ReportingPlugin.initializeExtensions(Modules.REPORT_DESIGNER);

      }
      catch (ServiceNotAvailableException se)
      {
         throw new ServiceNotAvailableException(LICENSE_MESSAGE);
      }
      catch (Throwable t)
      {
         if (t.getClass().getName().equals(ServiceNotAvailableException.class.getName()))
         {
            throw new ServiceNotAvailableException(LICENSE_MESSAGE);
         }
      }
   }

   /**
    * Joins eleven fields with ten semicolons: the JNDI path, an empty field, then name, driver
    * class, URL, account, encoded password, schema patterns, calculator id, default schema and
    * partition. A name Sales and account u1, with every other field empty, gives
    * ";;Sales;;;u1;<enc>;;;;", where <enc> is the EncodingChecker result for the password field.
    */
   private String getEncoding()
   {
      // Runs the license check again, so getEncoding also works when called on its own.
      checkEncoding();
      String checkedPassword = EncodingChecker.instance().checkEncoding(
            getDatabasePassword());
      return new StringBuilder().append(getJNDIPath()) //
            .append(";").append(";").append(getDataSourceName()) //$NON-NLS-3$
            .append(";").append(getDriverClassName()) //$NON-NLS-4$
            .append(";").append(getDatabaseURL()) //$NON-NLS-5$
            .append(";").append(getDatabaseAccount()) //$NON-NLS-6$
            .append(";").append(checkedPassword) //$NON-NLS-7$
            .append(";").append(getSchemaPatterns()) //$NON-NLS-8$
            .append(";").append(getWorktimeCalculatorExtensionIdentifier()) //$NON-NLS-9$
            .append(";").append(getDatabaseDefaultSchema()) //$NON-NLS-10$
            .append(";").append(getDatabasePartition()).toString();

   }
}
