/*
 * Describes one grouping column of a report view: its value type, whether it is predefined, an
 * optional table and column for the query, a list of sub-columns, a list of filter parameters and
 * a database column reference. For a numeric type, meaning a Number or Date subclass, some
 * constructors attach four summary sub-columns named Minimum, Maximum, Sum and Deviation, each of
 * the parent's type. Whether they are added depends on the view's cumulation or on a cumulatable
 * flag. For user-defined columns only, adjustViewCumulation rebuilds those sub-columns after the
 * view's cumulation changes.
 */
package org.eclipse.stardust.reporting.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;

public class GroupColumn extends Column
{
   private static Logger log = LogUtils.getLogger(GroupColumn.class); 

   /**
    * field is predefined in a view
    */
   private boolean predefined;
   
   /**
    * field can have cumulated sub fields
    */
   private boolean cumulatable;
   
   /**
    * field type
    */
   private Class type;
   
   /**
    * table part of the query variable
    */
   private String tableVariable;
   
   /**
    * column part of the query variable
    */
   private String columnVariable;
   
   /**
    * list of cumulated or data sub fields
    */
   private List subFields;
   
   /**
    * parameters for filtering of column
    */
   private List parameters;
   
   /**
    * reference to database column
    */
   private DbColumnRef dbColumnRef;
   
   /**
    * Like the next two constructors, this ends in the full constructor with computedField false,
    * so no cumulant sub-fields are added and cumulatable stays false.
    */
   public GroupColumn(View report, String id, String name, Class type)
   {
      this(report, id, name, type, true, null, null);
   }
   
   public GroupColumn(View report, String id, String name, Class type, String table, String column)
   {
      this(report, id, name, type, true, table, column);
   }

   public GroupColumn(View report, String id, String name, Class type, boolean predefined, String table, String column)
   {
      this(report, id, name, type, predefined, table, column, false);
   }

   /**
    * The cumulatable flag is not set here and stays false even when sub-fields are added.
    */
   public GroupColumn(View report, String id, String name, Class type, boolean predefined,
         String table, String column, boolean computedField)
   {
      super(report, id, name);

      this.type = type;
      this.predefined = predefined;

      this.tableVariable = table;
      this.columnVariable = column;

      subFields = new ArrayList();
      // All three conditions are needed. The type is only checked, and so must be non-null, when
      // computedField is true and the view is cumulated.
      if (computedField && report.isCumulated() && isNumeric())
      {
         addCumulantSubFields();
      }
      
      parameters = new ArrayList();
   }
   
   public GroupColumn(View report, String id, String name, Class type, boolean predefined)
   {
      this(report, id, name, type, predefined, false);
   }
   
   /**
    * cumulatable is forced false for non-numeric types, and sub-fields follow that flag rather
    * than the view's cumulation. Both query variable parts are null, so getQueryVariable returns
    * null.
    */
   public GroupColumn(View report, String id, String name, Class type, boolean predefined, boolean cumulatable)
   {
      super(report, id, name);
      
      this.type = type;
      this.predefined = predefined;
      this.cumulatable = cumulatable && isNumeric();
      this.tableVariable = null;
      this.columnVariable = null;
      this.subFields = new ArrayList();
      if (this.cumulatable)
      {
         addCumulantSubFields();
      }
      parameters = new ArrayList();
   }
   
   public GroupColumn(View view, String fieldName,
         String userDefinedLabel, Class type,
         Properties valuePrefetchDescriptor)
   {
      // Marked predefined with no table or column, so getQueryVariable returns null; sub-fields
      // depend on the view being cumulated and the type being numeric.
      super(view, fieldName, userDefinedLabel);
      this.predefined = true;
      this.type = type;
      
      if (log.isDebugEnabled())
      {
         log.debug("Creating group field " + getName());
      }
      subFields = new ArrayList();
      if (view.isCumulated() && isNumeric())
      {
         addCumulantSubFields();   
      }
      parameters = new ArrayList();
   }

   public boolean isPredefined()
   {
      return predefined;
   }

   public boolean isCumulatable()
   {
      return cumulatable;
   }
   
   protected void setCumulatable(boolean cumulatable)
   {
      this.cumulatable = cumulatable;
   }
   
   public Class getType()
   {
      return type;
   }

   protected void setType(Class type)
   {
      this.type = type;
   }

   /**
    * Appends without clearing, so calling it twice duplicates all four sub-columns;
    * adjustViewCumulation clears first.
    */
   protected void addCumulantSubFields()
   {
      addSubField(new SubColumn(this, "Minimum", ReportingCommon_Messages.ColumnMinimum, getType()));
      addSubField(new SubColumn(this, "Maximum", ReportingCommon_Messages.ColumnMaximum, getType()));
      addSubField(new SubColumn(this, "Sum", ReportingCommon_Messages.ColumnSum, getType()));
      addSubField(new SubColumn(this, "Deviation", ReportingCommon_Messages.ColumnDeviation, getType()));
   }

   protected void clearCumulantSubFields()
   {
      subFields.clear();
   }
   
   protected void adjustViewCumulation()
   {
      if (isPredefined())
      {
         throw new UnsupportedOperationException(ReportingCommon_Messages.ExceptionMethodShouldOnlyBeInvokedForUserDefinedColumns);
      }
      clearCumulantSubFields();
      if (getView().isCumulated() && isNumeric())
      {
         addCumulantSubFields();
      }
   }

   public GroupColumn getGroupColumn()
   {
      return this;
   }

   public void initViewParameter()
   {   
   }

   protected void addSubField(SubColumn subField)
   {
      subFields.add(subField);
   }
   
   public List getSubFields()
   {
      // Returns the live list, so changes made by callers alter this column's sub-fields.
      return subFields;
   }

   /**
    * Linear search by name. It returns the first match and throws RuntimeException, never null,
    * when none matches.
    */
   public SubColumn getSubField(String name)
   {
      for (Iterator i = subFields.iterator(); i.hasNext();)
      {
         SubColumn subField = (SubColumn) i.next();
         if (subField.getName().equals(name))
         {
            return subField;
         }
      }
      throw new RuntimeException(NLS.bind(ReportingCommon_Messages.UnknownSubfieldForField, name, getFullName()));
   }

   public String getQueryVariable()
   {
      // Returns null only when both parts are null; otherwise they are joined with a dot, e.g. "T"
      // and "C" give "T.C".
      if (null == tableVariable && null == columnVariable)
      {
         return null;
      }
      else
      {
         return tableVariable + "." + columnVariable;
      }
   }   
   
   protected void addParameter(Parameter parameter)
   {
      parameters.add(parameter);
   }

   public List getParameters()
   {
      return parameters;
   }
   
   public String getXMLSpecification()
   {
      // Returns an empty string, so a ForeignDataDescriptor nests nothing for such a column.
      return "";
   }

   public boolean isNumeric()
   {
      if (log.isDebugEnabled())
      {
         log.debug("Group column " + getName() + " is of type "
               + getType() + "(" + Number.class.isAssignableFrom(getType()) + ")");
      }
      // Date counts as numeric, so date columns also receive the four summary sub-fields; a null
      // type throws NullPointerException here.
      return Number.class.isAssignableFrom(getType())
            || Date.class.isAssignableFrom(getType());
   }

   public boolean isBoolean()
   {
      if (log.isDebugEnabled())
      {
         log.debug("Group column " + getName() + " is of type "
               + getType() + "(" + Boolean.class.isAssignableFrom(getType()) + ")");
      }
      return Boolean.class.isAssignableFrom(getType());
   }
   
   public DbColumnRef getDbColumnRef()
   {
      return dbColumnRef;
   }

   public void setDbColumnRef(DbColumnRef dbColumnRef)
   {
      this.dbColumnRef = dbColumnRef;
   }
}
