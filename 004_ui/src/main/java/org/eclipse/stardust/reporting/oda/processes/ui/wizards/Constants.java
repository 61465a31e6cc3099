package org.eclipse.stardust.reporting.oda.processes.ui.wizards;

/**
 * Property names of a process-database data source.
 */
public class Constants
{
   /**
    * The data source's settings, joined by ';' in the order the data-source page writes them.
    */
   public static final String ODAHOME = "ODAHOME"; //$NON-NLS-1$
}
