/*
 * Holds the process-database UI's translated texts as public static strings that NLS fills from
 * the properties bundle named by BUNDLE_NAME. The filling happens in the static block, which runs
 * when the class is initialized, so every field is set before any code can read it. The private
 * constructor keeps the class a holder of static texts only.
 */
package org.eclipse.stardust.reporting.oda.processes.ui;

import org.eclipse.osgi.util.NLS;

public class ProcessDatabaseUI_Messages extends NLS
{
   /**
    * Base name of the properties bundle; NLS resolves locale-specific variants of it.
    */
   private static final String BUNDLE_NAME = "org.eclipse.stardust.reporting.oda.processes.ui.ProcessDatabaseUI_Messages"; //$NON-NLS-1$

   /**
    * Each field name must equal a key in the bundle; NLS gives a field with no matching key a
    * placeholder message instead of failing.
    */
   public static String DataSourceName;
   public static String DatabaseAccount;
   public static String DatabaseDefaultSchema;
   public static String DatabasePartition;
   public static String DatabasePassword;
   public static String DatabaseURL;
   public static String DriverClassName;
   public static String ForeignData;
   public static String LicenseMessage;
   public static String MainCategoryExpressionBuilderColumns;
   public static String MainCategoryExpressionBuilderParameters;
   public static String ManageButton;
   public static String OperatorAnd;
   public static String OperatorBetween;
   public static String OperatorIn;
   public static String OperatorIsEqual;
   public static String OperatorIsGreater;
   public static String OperatorIsNotEqual;
   public static String OperatorIsNotNull;
   public static String OperatorIsSmaller;
   public static String OperatorIsSmallerOrEquals;
   public static String OperatorIstGreaterOrEqual;
   public static String OperatorLike;
   public static String OperatorNot;
   public static String OperatorNull;
   public static String OperatorOr;
   public static String ProcessData;
   public static String SchemaPatterns;
   public static String SubCategoryPredefinedColumns;
   public static String SubCategoryPredefinedParameters;
   public static String WorktimeCalculator;

   static
   {
      NLS.initializeMessages(BUNDLE_NAME, ProcessDatabaseUI_Messages.class);
   }

   private ProcessDatabaseUI_Messages()
   {
   }
}
