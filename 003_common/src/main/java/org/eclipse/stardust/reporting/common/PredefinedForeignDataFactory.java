package org.eclipse.stardust.reporting.common;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.error.PublicException;
import org.eclipse.stardust.reporting.common.utils.SqlUtils;

/**
 * Used to create PredefinedForeignDataDescriptors with the pre defined properties.
 *
 */
public class PredefinedForeignDataFactory
{
   public final static String STARTING_PROCESS_ID_LITERAL = "STARTING_PROCESS_ID";

   /**
    * The table id must equal the key registered in the static block below, and "ai_oid" must equal
    * the column alias of the sub-select built there, or table lookups and joins fail.
    */
   public final static PredefinedForeignDataFactory STARTING_PROCESS_ID = new PredefinedForeignDataFactory(ReportingCommon_Messages.StartingProcessID, STARTING_PROCESS_ID_LITERAL, "ai_oid", true);

   private String name;

   private String tableId;

   private boolean useOuterJoins;

   private String foreignJoinColumnName;

   /**
    * Maps a table id to its TableNameProvider; filled only by the static block.
    */
   private static final Map tableNameProviders = new HashMap();

   /**
    * Constructor since the PredefinedForeignDataFactory cannot be used directly.
    *
    * @param name
    *           identifier for the foreign column
    * @param tableId
    *           identifier for the "virtual" table to look up its table name provider
    * @param foreignJoinColumnName
    *           the join column name will be qualified to <i>dummySchema</i>.<i>dummyTable</i>.<i>foreignJoinColumnname</i>
    * @param useOuterJoins
    */
   private PredefinedForeignDataFactory(String name, String tableId, String foreignJoinColumnName,
         boolean useOuterJoins)
   {
      this.name = name;
      this.tableId = tableId;
      // Qualified with placeholder names, e.g. "ai_oid" becomes "dummySchema.dummyTable.ai_oid".
      this.foreignJoinColumnName = new StringBuilder("dummySchema.dummyTable.").append(foreignJoinColumnName).toString();
      this.useOuterJoins = useOuterJoins;
   }

   /**
    * Get a PredefinedForeignDataDescriptor based on the informations in this
    * PredefinedForeignData.
    *
    * @param view
    *           the View from which the PredefinedForeignData should be configured
    * @param joinColumnName
    *           the name of the join column (currently <i>PROCESSINSTANCE.OID</i> or
    *           <i>ACTIVITYINSTANCE.OID</i>; set to null if there is no join)
    * @param columnAlias
    *           an alias for the column
    * @param columnType
    *           the type of the column, used for formatting
    * @param qualifiedForeignColumnName
    *           the actual column name
    * @return the PredefinedForeignDataDescritor
    */
   public PredefinedForeignDataDescriptor getInstance(View view, String joinColumnName, String columnAlias,
         Class columnType, String qualifiedForeignColumnName)
   {
      PredefinedForeignDataDescriptor foreignColumn = new PredefinedForeignDataDescriptor(view, name, tableId,
            joinColumnName, useOuterJoins);

      foreignColumn.setQualifiedForeignJoinColumnName(foreignJoinColumnName);

      // the alias can also be given as the display name, since there is no
      // additional alias currently
      foreignColumn.addGroupColumn(new ForeignDataColumn(view, columnAlias, columnAlias, columnType,
            qualifiedForeignColumnName, false));

      return foreignColumn;
   }

   /**
    * Resolves the table name for the descriptor's table id; an id with no registered provider
    * raises a PublicException.
    */
   public static String getTableName(PredefinedForeignDataDescriptor descriptor)
   {
      TableNameProvider provider = (TableNameProvider) tableNameProviders.get(descriptor.getTableId());
      if (provider != null)
      {
         return provider.getTablename(descriptor.getView());
      }
      else
      {
         throw new PublicException(NLS.bind(ReportingCommon_Messages.CouldNotFindTablenameForTableId, descriptor.getTableId()));
      }
   }

   private static interface TableNameProvider
   {
      String getTablename(View view);
   }

   /**
    * Static initializers run in textual order, so this block has to stay below the declaration of
    * tableNameProviders.
    */
   static
   {
      // register a table name provider
      tableNameProviders.put(STARTING_PROCESS_ID_LITERAL, new TableNameProvider()
      {
         @Override
         public String getTablename(View view)
         {
            return getStartingProcDefIdView(view);
         }
      });
   }

   private static String getStartingProcDefIdView(View view)
   {
      StringBuffer returnValue = new StringBuffer();
      
      // use the MQT if one is configured, otherwise build a sub-select
      String mqtName = SqlUtils.getMqtForSubQuery(view, "StartingProcDef");
      if (!StringUtils.isEmpty(mqtName))
      {
         returnValue.append(mqtName);
      }
      else
      {
         // Parenthesised so the sub-select can stand where a table name goes. The outer joins keep
         // every activity instance; Id is null when no process instance or definition matches.
         returnValue.append('(');
         returnValue.append("SELECT ai.oid ai_oid,");
         returnValue.append("       pd.Id");
         returnValue.append(" FROM ").append(view.getQualifiedTableName("activity_instance ai"));
         returnValue.append("       LEFT OUTER JOIN ").append(view.getQualifiedTableName("process_instance pi"));
         returnValue.append("         ON (pi.oid = ai.processinstance)");
         returnValue.append("       LEFT OUTER JOIN ").append(view.getQualifiedTableName("process_definition pd"));
         returnValue.append("         ON (pd.oid = pi.processdefinition");
         returnValue.append("             AND pd.model = pi.model)");
         returnValue.append(')');
      }
      
      return returnValue.toString();
   }
}
