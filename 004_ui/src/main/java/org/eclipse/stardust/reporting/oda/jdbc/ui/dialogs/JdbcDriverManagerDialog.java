/*
 * Shows the JDBC drivers that the class path registers, in a two-column table of display string
 * and URL template, inside the standard JFace OK/Cancel dialog. createDialogArea builds the rows
 * each time the dialog area is created, from a fresh list that JdbcToolKit returns. The dialog
 * keeps no fields of its own, so what it gives its opener is the return code that Window records.
 */
package org.eclipse.stardust.reporting.oda.jdbc.ui.dialogs;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.stardust.reporting.oda.jdbc.ui.util.JDBCDriverInformation;
import org.eclipse.stardust.reporting.oda.jdbc.ui.util.JdbcToolKit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the JDBC drivers available to the program with their URL templates; OK and Cancel.
 */
public class JdbcDriverManagerDialog extends Dialog
{
   private static final String JDBC_EXTENSION_ID = "org.eclipse.birt.report.data.oda.jdbc"; //$NON-NLS-1$

   /**
    * Header texts; their order must match the two strings each TableItem receives, and their count
    * bounds both column loops.
    */
   private static final String[] COLUMNS = {"Driver", "URL template"}; //$NON-NLS-1$ //$NON-NLS-2$

   public JdbcDriverManagerDialog(Shell parentShell)
   {
      super(parentShell);
   }

   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell.setText("JDBC Drivers"); //$NON-NLS-1$
   }

   protected Control createDialogArea(Composite parent)
   {
      Composite composite = (Composite) super.createDialogArea(parent);
      // FULL_SELECTION highlights whole rows, and the FILL/grab GridData lets the table take all
      // the space of the dialog area's grid layout.
      Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
      table.setHeaderVisible(true);
      table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      for (int i = 0; i < COLUMNS.length; i++)
      {
         new TableColumn(table, SWT.LEFT).setText(COLUMNS[i]);
      }
      // One row per registered driver; the URL cell holds an empty string, not null, when the
      // toolkit knows no template for that driver class.
      for (Iterator i = JdbcToolKit.getJdbcDriversFromODADir(JDBC_EXTENSION_ID).iterator(); i
            .hasNext();)
      {
         JDBCDriverInformation driverInfo = (JDBCDriverInformation) i.next();
         new TableItem(table, SWT.NONE).setText(new String[] {driverInfo.getDisplayString(),
               driverInfo.getUrlFormat()});
      }
      // Packing runs after the rows exist, so each column is sized to its widest cell and not only
      // to its header.
      for (int i = 0; i < COLUMNS.length; i++)
      {
         table.getColumn(i).pack();
      }
      return composite;
   }
}
