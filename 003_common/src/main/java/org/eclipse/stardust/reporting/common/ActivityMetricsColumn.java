/*
 * Describes a report column whose values are Longs, spanning an event of one activity to an event
 * of another. Each end is given by a process definition ID, an activity ID and an event such as
 * START or COMPLETION. The column can be built from explicit values or from a Properties set,
 * which is the form getXMLSpecification writes back out: null IDs are written as empty text and
 * read back as null. The constructor rejects any view other than a ProcessInstanceView, and
 * getAnsiJoins expects the enclosing query to define the aliases p and pi.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Properties;

import org.eclipse.stardust.engine.core.persistence.jdbc.DBDescriptor;
import org.eclipse.stardust.reporting.common.metadata.columns.DbColumn;
import org.eclipse.stardust.reporting.common.metadata.columns.IDbColumn;
import org.eclipse.stardust.reporting.common.utils.sql.DbUtils;

public class ActivityMetricsColumn extends GroupColumn
{
   /**
    * Event values expected in fromActivityEvent and toActivityEvent; the class itself stores
    * whatever string it is given.
    */
   public static final String ACTIVITY_EVENT_START = "START"; //$NON-NLS-1$

   public static final String ACTIVITY_EVENT_COMPLETION = "COMPLETION"; //$NON-NLS-1$

   /**
    * Start point of the measured span; a null process definition or activity ID means that part is
    * not set, which isFromActivityDefined checks for the activity.
    */
   private String fromProcessDefinitionID;

   private String fromActivityID;

   private String fromActivityEvent;

   /**
    * End point of the span, with the same null convention as the from fields.
    */
   private String toProcessDefinitionID;

   private String toActivityID;

   private String toActivityEvent;

   public ActivityMetricsColumn(View report, String name, String label,
         String fromProcessDefinitionID, String fromActivityID, String fromActivityEvent,
         String toProcessDefinitionID, String toActivityID, String toActivityEvent)
   {
      // Values of this column are typed as Long, whatever type a caller of the Properties
      // constructor passes.
      super(report, name, label, Long.class, false, true);

      // Checked after super() because Java requires the super call first; a wrong view type fails
      // with a RuntimeException carrying a localized message.
      if (!(report instanceof ProcessInstanceView))
      {
         throw new RuntimeException(
               ReportingCommon_Messages.ExceptionActivityMetricsColumnsCanOnlyBeUsedInProcessInstanceViews);
      }

      this.fromProcessDefinitionID = fromProcessDefinitionID;
      this.fromActivityID = fromActivityID;
      this.fromActivityEvent = fromActivityEvent;

      this.toProcessDefinitionID = toProcessDefinitionID;
      this.toActivityID = toActivityID;
      this.toActivityEvent = toActivityEvent;
   }

   public ActivityMetricsColumn(View view, String name, String label, 
         Class type, Properties properties)
   {
      // Each of the four ID properties must be present, since length() is called on it, and an
      // empty value becomes null. A column written by getXMLSpecification with no from activity
      // therefore reads back with isFromActivityDefined() false. The two event properties are
      // passed through unchanged, and the type argument is not used because the main constructor
      // always sets Long.
      this(view, name, label, 
            (properties.getProperty("fromProcessDefinitionID").length() > 0 ? //$NON-NLS-1$
                  properties.getProperty("fromProcessDefinitionID") : //$NON-NLS-1$ 
                     null),
            (properties.getProperty("fromActivityID").length() > 0 ? //$NON-NLS-1$
                  properties.getProperty("fromActivityID") : //$NON-NLS-1$
                     null), 
            properties.getProperty("fromActivityEvent"), //$NON-NLS-1$
            (properties.getProperty("toProcessDefinitionID").length() > 0 ? //$NON-NLS-1$
                  properties.getProperty("toProcessDefinitionID") : //$NON-NLS-1$
                     null), 
            (properties.getProperty("toActivityID").length() > 0 ? //$NON-NLS-1$
                  properties.getProperty("toActivityID") : //$NON-NLS-1$
                     null), 
            properties.getProperty("toActivityEvent"));   //$NON-NLS-1$
   }

   public String getFromProcessDefinitionID()
   {
      return fromProcessDefinitionID;
   }

   public void setFromProcessDefinitionID(String fromProcessDefinitionID)
   {
      this.fromProcessDefinitionID = fromProcessDefinitionID;
   }

   public String getToActivityID()
   {
      return toActivityID;
   }

   public void setToActivityID(String toActivityID)
   {
      this.toActivityID = toActivityID;
   }

   public String getFromActivityEvent()
   {
      return fromActivityEvent;
   }

   public void setFromActivityEvent(String fromActivityEvent)
   {
      this.fromActivityEvent = fromActivityEvent;
   }

   public String getFromActivityID()
   {
      return fromActivityID;
   }

   public void setFromActivityID(String fromActivityID)
   {
      this.fromActivityID = fromActivityID;
   }

   public String getToProcessDefinitionID()
   {
      return toProcessDefinitionID;
   }

   public void setToProcessDefinitionID(String toProcessDefinitionID)
   {
      this.toProcessDefinitionID = toProcessDefinitionID;
   }

   public String getToActivityEvent()
   {
      return toActivityEvent;
   }

   public void setToActivityEvent(String toActivityEvent)
   {
      this.toActivityEvent = toActivityEvent;
   }

   /**
    * Only a null ID counts as undefined; an empty string set through setFromActivityID counts as
    * defined.
    */
   public boolean isFromActivityDefined()
   {
      return getFromActivityID() != null;
   }

   /**
    * Builds two inner join fragments and returns them as one string for the caller to splice into
    * the query. joinIndex makes the aliases unique: joinIndex 2 yields aliases a2 and ai2, so
    * several metric columns can be joined into one query side by side.
    */
   public String getAnsiJoins(int joinIndex)
   {
      StringBuffer newJoins = new StringBuffer(200);
      View view = getView();
      DBDescriptor dbDescriptor = DbUtils.getCurrentDbDescriptor();
      
      // The leading space lets the alias be appended straight after the table name.
      String aAlias = " a" + joinIndex; //$NON-NLS-1$
      String aiAlias = " ai" + joinIndex; //$NON-NLS-1$

      // Each getColumnList call with the separator " = " pairs the two columns into an equality
      // condition, here matching the activity's model to the model of the row aliased p.
      String onClause = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("model", aAlias), //$NON-NLS-1$ 
            new DbColumn("model", "p") //$NON-NLS-1$ //$NON-NLS-2$
      }, " = "); //$NON-NLS-1$

      newJoins.append(" inner join ") //$NON-NLS-1$
         .append(view.getQualifiedTableName("activity")).append(aAlias) //$NON-NLS-1$
         .append(DbUtils.getOnFragment(onClause));

      // The activity instance must belong to the joined activity, to the same model and to the
      // process instance aliased pi; getAndOnFragment combines these three conditions.
      onClause = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("activity", aiAlias), //$NON-NLS-1$ 
            new DbColumn("oid", aAlias) //$NON-NLS-1$
      }, " = "); //$NON-NLS-1$

      String andOnClause = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("model", aiAlias), //$NON-NLS-1$ 
            new DbColumn("model", aAlias) //$NON-NLS-1$
      }, " = "); //$NON-NLS-1$

      String andOnClause2 = DbUtils.getColumnList(dbDescriptor, new IDbColumn[] {
            new DbColumn("processInstance", aiAlias), //$NON-NLS-1$ 
            new DbColumn("oid", "pi") //$NON-NLS-1$ //$NON-NLS-2$
      }, " = "); //$NON-NLS-1$

      newJoins.append(" inner join ") //$NON-NLS-1$
         .append(view.getQualifiedTableName("activity_instance")).append(aiAlias) //$NON-NLS-1$
         .append(DbUtils.getAndOnFragment(onClause, andOnClause, andOnClause2));

      return newJoins.toString();
   }

   /**
    * Writes the column as a column element whose property children carry the same names the
    * Properties constructor reads. Null IDs become empty elements so that they read back as null.
    * The events are appended as they are, so a null event is written as the text null by
    * StringBuffer.
    */
   public String getXMLSpecification()
   {
      StringBuffer xmlSpec = new StringBuffer();
      xmlSpec.append("<column type='"); //$NON-NLS-1$
      xmlSpec.append(getClass().getName());
      xmlSpec.append("' name='"); //$NON-NLS-1$
      xmlSpec.append(getName());
      xmlSpec.append("' columntype='"); //$NON-NLS-1$
      xmlSpec.append(getType().getName());
      xmlSpec.append("'>\n"); //$NON-NLS-1$

      xmlSpec.append("<property name='fromProcessDefinitionID'>") //$NON-NLS-1$
         .append(getFromProcessDefinitionID() != null ? getFromProcessDefinitionID() : "") //$NON-NLS-1$
         .append("</property>\n"); //$NON-NLS-1$

      xmlSpec.append("<property name='fromActivityID'>") //$NON-NLS-1$
         .append(getFromActivityID() != null ? getFromActivityID() : "") //$NON-NLS-1$
         .append("</property>\n"); //$NON-NLS-1$
      
      xmlSpec.append("<property name='fromActivityEvent'>") //$NON-NLS-1$
         .append(getFromActivityEvent())
         .append("</property>\n"); //$NON-NLS-1$

      xmlSpec.append("<property name='toProcessDefinitionID'>") //$NON-NLS-1$
         .append(getToProcessDefinitionID() != null ? getToProcessDefinitionID() : "") //$NON-NLS-1$
         .append("</property>\n"); //$NON-NLS-1$

      xmlSpec.append("<property name='toActivityID'>") //$NON-NLS-1$
         .append(getToActivityID() != null ? getToActivityID() : "") //$NON-NLS-1$
         .append("</property>\n"); //$NON-NLS-1$

      xmlSpec.append("<property name='toActivityEvent'>") //$NON-NLS-1$
         .append(getToActivityEvent())
         .append("</property>\n"); //$NON-NLS-1$

      xmlSpec.append("</column>\n"); //$NON-NLS-1$
      return xmlSpec.toString();
   }
}
