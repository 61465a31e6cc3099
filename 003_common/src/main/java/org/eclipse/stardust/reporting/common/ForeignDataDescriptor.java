/*
 * Describes a foreign table joined into a report view. It keeps a schema.table.column name, a join
 * column name and an inner/outer flag, and turns them into an SQL join clause against a parent
 * group column's aliased column. getXMLSpecification writes the three settings as property
 * elements, with null written as an empty string, and the Properties constructor reads them back,
 * turning empty strings into null. The descriptor's own name is the table alias, so renaming it
 * with setName changes the alias used in later joins.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Iterator;
import java.util.Properties;

public class ForeignDataDescriptor extends AbstractColumnProvider
{
   private static Logger log = LogUtils.getLogger(ForeignDataDescriptor.class);
   
   /**
    * A column fully qualified with its schema and table name
    */
   private String qualifiedForeignJoinColumnName;
   
   /**
    * Stored and serialized, but getForeignJoin does not read it; it takes the join target from the
    * parent group column instead.
    */
   private String joinColumnName;
   
   /**
    * true in case of left outer join or
    * false in case of plain inner join
    */
   private boolean useOuterJoin;
   
   public ForeignDataDescriptor(View parent, String name,
         String qualifiedForeignJoinColumnName, String joinColumnName,
         boolean useOuterJoins)
   {
      super(parent, name);
      // Entry and exit are logged around the field assignments; the first two arguments are left
      // out of the message.
      LogUtils.enterInternal(log, "ForeignDataDescriptor(,,"
            + qualifiedForeignJoinColumnName + ", "
            + joinColumnName + ", "
            + useOuterJoins + ")");

      this.qualifiedForeignJoinColumnName = qualifiedForeignJoinColumnName;
      this.joinColumnName = joinColumnName;
      this.useOuterJoin = useOuterJoins;
      
      LogUtils.exitInternal(log, "ForeignDataDescriptor()");
   }

   /**
    * Both qualifiedForeignJoinColumnName and joinColumnName must be present in the Properties,
    * since length() is called on each; an empty value becomes null. useOuterJoin is false when
    * empty or absent, because Boolean.valueOf(null) is false, and true only for "true" in any
    * letter case.
    */
   public ForeignDataDescriptor(View parent, String name, Properties descriptorSpec)
   {
      this(parent, name, 
            descriptorSpec.getProperty("qualifiedForeignJoinColumnName").length() > 0
               ? descriptorSpec.getProperty("qualifiedForeignJoinColumnName") : null,
            descriptorSpec.getProperty("joinColumnName").length() > 0
               ? descriptorSpec.getProperty("joinColumnName") : null,
            descriptorSpec.getProperty("useOuterJoin") != null
               && descriptorSpec.getProperty("useOuterJoin").length() <= 0
               ? false : Boolean.valueOf(descriptorSpec
                     .getProperty("useOuterJoin")).booleanValue());
   }

   /**
    * The qualified name needs at least three dot-separated parts: schema, table and column; the
    * table joined is getQualifiedTableName(). Example: "s.t.c" with name "fd" and parent column
    * "x.y" gives " inner join s.t fd ON(fd.c = x.y) ".
    */
   public String getForeignJoin(GroupColumn parentGroupField)
   {
      StringBuffer sb = new StringBuffer();
      if (isUseOuterJoin())
      {
         sb.append(" left outer join ");
      }
      else
      {
         sb.append(" inner join ");
      }
      
      // Index 2 is taken as the column, so a name with fewer than three parts throws
      // ArrayIndexOutOfBoundsException.
      String[] qualifiedFieldNameParts = getQualifiedForeignJoinColumnName().split("\\.");
      // The parent's DbColumnRef must be set, otherwise this throws a NullPointerException.
      String joinColumnQueryString = parentGroupField.getDbColumnRef().getTableAliasedColumnId();

      String columnName = qualifiedFieldNameParts[2];
      String tableAlias = getName();

      sb.append(getQualifiedTableName()).append(" ").append(tableAlias);
      sb.append(" ON(");
      sb.append(tableAlias).append(".").append(columnName);
      sb.append(" = ");
      sb.append(joinColumnQueryString);
      sb.append(") ");
      
      return sb.toString();
   }
   
   /**
    * @return the joinColumnName
    */
   public String getJoinColumnName()
   {
      return joinColumnName;
   }

   /**
    * @param joinColumnName the joinColumnName to set
    */
   public void setJoinColumnName(String joinColumnName)
   {
      this.joinColumnName = joinColumnName;
   }

   /**
    * @return the qualifiedForeignJoinColumnName
    */
   public String getQualifiedForeignJoinColumnName()
   {
      return qualifiedForeignJoinColumnName;
   }

   /**
    * @param qualifiedForeignJoinColumnName the qualifiedForeignJoinColumnName to set
    */
   public void setQualifiedForeignJoinColumnName(String qualifiedForeignJoinColumnName)
   {
      this.qualifiedForeignJoinColumnName = qualifiedForeignJoinColumnName;
   }

   /**
    * @return the useOuterJoin
    */
   public boolean isUseOuterJoin()
   {
      return useOuterJoin;
   }

   /**
    * @param useOuterJoins the useOuterJoin to set
    */
   public void setUseOuterJoin(boolean useOuterJoins)
   {
      this.useOuterJoin = useOuterJoins;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Joins every dot-separated part except the last: "s.t.c" gives "s.t", and a name without dots
    * gives the empty string.
    */
   public String getQualifiedTableName()
   {
      String[] qualifiedFieldNameParts = getQualifiedForeignJoinColumnName().split("\\.");
      StringBuffer sb = new StringBuffer();
      for (int i=0; i<qualifiedFieldNameParts.length-1; i++)
      {
         if (i > 0)
         {
            sb.append('.');
         }
         sb.append(qualifiedFieldNameParts[i]);
      }
      return sb.toString();
   }

   public String getXMLSpecification()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("<").append("columnProvider");
      sb.append(" type='");
      sb.append(this.getClass().getName());
      sb.append("' name='");
      sb.append(this.getName());
      sb.append("'>\n");
      
      // Null values become empty text here, which the Properties constructor maps back to null.
      sb.append("<property name='qualifiedForeignJoinColumnName'>").append(getQualifiedForeignJoinColumnName() != null ? getQualifiedForeignJoinColumnName() : "").append("</property>\n");
      sb.append("<property name='joinColumnName'>").append(getJoinColumnName() != null ? getJoinColumnName() : "").append("</property>\n");
      sb.append("<property name='useOuterJoin'>").append(isUseOuterJoin()).append("</property>\n");

      // Each group column's own XML is nested inside the columnProvider element, in list order.
      for (Iterator iter = getGroupColumns().iterator(); iter.hasNext();)
      {
         GroupColumn groupColumn = (GroupColumn) iter.next();
         sb.append(groupColumn.getXMLSpecification());
      }

      
      sb.append("</").append("columnProvider").append(">\n");
      return sb.toString();
   }
}
