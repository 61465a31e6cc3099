/*
 * Message texts for the reporting code, loaded through Eclipse NLS. Each public static String
 * field is filled, when the class is initialized, from the bundle entry whose key equals the
 * field's name. The fields are read like constants, for example
 * ReportingCommon_Messages.ValueFilter, and are combined with arguments through NLS.bind where a
 * text takes them.
 */
package org.eclipse.stardust.reporting.common;

import org.eclipse.osgi.util.NLS;

public class ReportingCommon_Messages extends NLS
{
   /**
    * Base name of the properties file, found on the class path in this package. NLS picks locale
    * variants of it by a suffix on that name.
    */
   private static final String BUNDLE_NAME = "org.eclipse.stardust.reporting.common.ReportingCommon_Messages"; //$NON-NLS-1$

   /**
    * A field's name is its key, matched exactly and case-sensitively. Renaming a field without
    * renaming its entry in the properties file loses the text, and that includes names spelled as
    * they stand, such as ColumnActivittyDuration.
    */
   public static String AbstractProcessInstanceView_ExceptionJoinOnModelPropertyColumnsIsNotSupported;
   public static String ActivityInstanceOid;
   public static String ActivityInstanceState;
   public static String ActivityName;
   public static String ActivityOid;
   public static String AssignDate;
   public static String ColumnAbortionCount;
   public static String ColumnActivationCount;
   public static String ColumnActive;
   public static String ColumnActiveTime;
   public static String ColumnActiveVersion;
   public static String ColumnActivittyDuration;
   public static String ColumnActivittyWorktime;
   /**
    * ColumnActivityID and ColumnActivityId are two distinct keys, as are the OID/Oid, ID/Id and
    * TimeStamp/Timestamp pairs below. Each must keep its exact spelling to match its own entry.
    */
   public static String ColumnActivityID;
   public static String ColumnActivityId;
   public static String ColumnActivityIds;
   public static String ColumnActivityInstanceOID;
   public static String ColumnActivityInstanceOid;
   public static String ColumnActivityInstanceState;
   public static String ColumnCode;
   public static String ColumnCompletionCount;
   public static String ColumnCurrentPerformerOid;
   public static String ColumnDataId;
   public static String ColumnDescription;
   public static String ColumnDeviation;
   public static String ColumnDisabled;
   public static String ColumnDuration;
   public static String ColumnEndDate;
   public static String ColumnEndTimeStamp;
   public static String ColumnId;
   public static String ColumnInterruptedTime;
   public static String ColumnInterruptionCount;
   public static String ColumnIntervalPiStateFilter;
   public static String ColumnIntervalTimeStamp;
   public static String ColumnIntervalTimestamp;
   public static String ColumnMaximum;
   public static String ColumnMinimum;
   public static String ColumnModel;
   public static String ColumnModelId;
   public static String ColumnName;
   public static String ColumnNotSupportedAsJoinColumn;
   public static String ColumnNullValueIsNotAllowedForForeignDataDescriptor;
   public static String ColumnOid;
   public static String ColumnPerformedByOid;
   public static String ColumnProcessDefinitionID;
   public static String ColumnProcessDefinitionId;
   public static String ColumnProcessDescription;
   public static String ColumnProcessDuration;
   public static String ColumnProcessId;
   public static String ColumnProcessInstanceOid;
   public static String ColumnProcessInstanceState;
   public static String ColumnProcessName;
   public static String ColumnProcessWorktime;
   public static String ColumnRootProcessInstance;
   public static String ColumnStartDate;
   public static String ColumnStartTimeStamp;
   public static String ColumnStartingActivityInstance;
   public static String ColumnStartingProcessId;
   public static String ColumnStartingUser;
   public static String ColumnState;
   public static String ColumnSubProcessId;
   public static String ColumnSubProcessesWorkTime;
   public static String ColumnSubTotalActiveTime;
   public static String ColumnSubject;
   public static String ColumnSum;
   public static String ColumnSuspendCount;
   public static String ColumnSuspendedTime;
   public static String ColumnTimeStamp;
   public static String ColumnTotalActiveTime;
   public static String ColumnTotalActivityDuration;
   public static String ColumnTotalStateChangesCount;
   public static String ColumnType;
   public static String ColumnUseIntervalEnds;
   public static String ColumnUseOuterJoins;
   public static String ColumnUserAccount;
   public static String ColumnUserFirstName;
   public static String ColumnUserLastName;
   public static String ColumnUserPerformerOID;
   public static String ColumnUserPerformerOid;
   public static String ColumnValidFrom;
   public static String ColumnVersion;
   public static String ColumnVolume;
   public static String ColumnWorkListPerformerOID;
   public static String Columnvalue;
   public static String CouldNotFindTablenameForTableId;
   public static String DescriptionColumn;
   public static String ExceptionActivityMetricsColumnsCanOnlyBeUsedInProcessInstanceViews;
   public static String ExceptionArgumentSubQueryIdIsNotAllowdToBeEmpty;
   public static String ExceptionArgumentViewIsNotAllowedToBeNull;
   public static String ExceptionCallNotallowedAgainstUnresumedCumulants;
   public static String ExceptionCallNotallowedAgainstUnresumedDistrinctEvaluator;
   public static String ExceptionCannotFindProcessDefinition;
   public static String ExceptionDataFieldsCannotBeDefinedForThisView;
   public static String ExceptionDifferentArrayDimensionInGroupByValuesComparison;
   public static String ExceptionMethodShouldOnlyBeInvokedForUserDefinedColumns;
   public static String ExceptionNonArrayObjectsInGroupByValuesComparison;
   public static String IDColumn;
   public static String ModelNotFound;
   public static String NoPartitionInAuditTrail;
   public static String OIDColumn;
   public static String PartitionNeedsToBeSpecified;
   public static String ProcessDefinitionName;
   public static String ProcessDefinitionOid;
   public static String ProcessInstanceOid;
   public static String QualityAssuranceCodeKey;
   public static String QualityAssuranceCodeValue;
   public static String QualityAssuranceResult;
   public static String QualityAssuranceState;
   /**
    * These three keys differ only by their numeric suffix, which is part of each key.
    */
   public static String QualityAssuranceView_9;
   public static String QualityAssuranceView_10;
   public static String QualityAssuranceView_11;
   public static String SpecifiedPartitionDoesNotExist;
   public static String StartingProcessID;
   public static String TableIdCanNotBeReadForDataSet;
   public static String TextActive;
   public static String TextComplete;
   public static String TextCompleted;
   public static String TextNone;
   public static String UnknownSubfieldForField;
   /**
    * AbstractDataColumn passes this to NLS.bind with the column's name as its one argument, so a
    * {0} in the text becomes that name in the value filter parameter's label.
    */
   public static String ValueFilter;
   public static String textStarted;

   /**
    * Runs once when the class is first initialized, so every field holds its text before any of
    * them is read.
    */
   static
   {
      // Sets each field by reflection from the bundle. A field with no entry gets a placeholder
      // text naming the missing key instead of staying null.
      NLS.initializeMessages(BUNDLE_NAME, ReportingCommon_Messages.class);
   }

   /**
    * Private, so no instance can be made outside this class, which is only a holder of static
    * fields.
    */
   private ReportingCommon_Messages()
   {
   }
}
