/*
 * Supplies the tree of columns, data set parameters and SQL-style operators that the expression
 * builder dialog shows. The constructor walks the view's group columns and parameters once and
 * builds a tree of BuilderExpressionItem nodes under two root categories. Each node registers
 * itself with its parent when it is constructed, so the tree is complete when the constructor
 * returns. The IExpressionProvider methods then only read that tree: getCategory hands out the
 * roots, getChildren and hasChildren walk down from them, and the other getters return each node's
 * display, insert, image and tooltip values.
 */
package org.eclipse.stardust.reporting.oda.processes.ui.components.expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider;
import org.eclipse.birt.report.designer.ui.dialogs.Operator;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.stardust.reporting.common.ColumnProvider;
import org.eclipse.stardust.reporting.common.DataColumn;
import org.eclipse.stardust.reporting.common.ForeignDataColumn;
import org.eclipse.stardust.reporting.common.GroupColumn;
import org.eclipse.stardust.reporting.common.Parameter;
import org.eclipse.stardust.reporting.common.StructDataColumn;
import org.eclipse.stardust.reporting.common.View;
import org.eclipse.stardust.reporting.oda.processes.ui.ProcessDatabaseUI_Messages;
import org.eclipse.swt.graphics.Image;

public class CustomExpressionProvider extends PlatformObject implements IExpressionProvider
{

   /**
    * Root nodes have a null parent, so they are no node's child and are reached only through
    * getCategory.
    */
   private BuilderExpressionItem categoryColumns = new BuilderExpressionItem(null,
         ProcessDatabaseUI_Messages.MainCategoryExpressionBuilderColumns);
   private BuilderExpressionItem categoryParameters = new BuilderExpressionItem(null,
         ProcessDatabaseUI_Messages.MainCategoryExpressionBuilderParameters);

   /**
    * Field initializers run in declaration order, so categoryColumns already exists when these
    * subcategories attach to it.
    */
   private BuilderExpressionItem subCategoryPredefined = new BuilderExpressionItem(
         categoryColumns, ProcessDatabaseUI_Messages.SubCategoryPredefinedColumns);
   private BuilderExpressionItem subCategoryProcessData = new BuilderExpressionItem(
         categoryColumns, ProcessDatabaseUI_Messages.ProcessData);
   private BuilderExpressionItem subCategoryForeignData = new BuilderExpressionItem(
         categoryColumns, ProcessDatabaseUI_Messages.ForeignData);

   private BuilderExpressionItem subCategoryParameters = new BuilderExpressionItem(
         categoryParameters, ProcessDatabaseUI_Messages.SubCategoryPredefinedParameters);

   private final View view;

   public CustomExpressionProvider(View view)
   {
      this.view = view;

      // Keyed by column provider name, so all structured-data columns from one provider share a
      // single subcategory under process data, and foreign-data columns share one under foreign
      // data. Both maps exist only for this constructor run.
      Map sdColumnsSubCategories = new HashMap();
      Map fdSubCategories = new HashMap();

      for (Iterator iterator = view.getGroupColumns().iterator(); iterator.hasNext();)
      {

         GroupColumn rawColumn = (GroupColumn) iterator.next();

         BuilderExpressionItem parentItem = null;

         // Predefined is tested first, so a predefined column lands under the predefined
         // subcategory whatever its class. A column that is neither predefined nor one of the
         // three handled types leaves parentItem null and is not shown.
         if (rawColumn.isPredefined())
         {
            parentItem = subCategoryPredefined;
         }
         else if (rawColumn instanceof DataColumn)
         {
            parentItem = subCategoryProcessData;
         }
         else if (rawColumn instanceof StructDataColumn)
         {
            StructDataColumn column = (StructDataColumn) rawColumn;
            ColumnProvider provider = column.getColumnProvider();

            String subCategoryName = provider.getName();
            // The first column of a provider creates its subcategory and later ones reuse it; two
            // columns from a provider named "Order" end up under one "Order" node.
            parentItem = (BuilderExpressionItem) sdColumnsSubCategories
                  .get(subCategoryName);
            if (parentItem == null)
            {
               parentItem = new BuilderExpressionItem(subCategoryProcessData,
                     subCategoryName);
               sdColumnsSubCategories.put(subCategoryName, parentItem);
            }
         }
         else if (rawColumn instanceof ForeignDataColumn)
         {
            ForeignDataColumn column = (ForeignDataColumn) rawColumn;
            ColumnProvider provider = column.getColumnProvider();

            String subCategoryName = provider.getName();
            parentItem = (BuilderExpressionItem) fdSubCategories.get(subCategoryName);
            if (parentItem == null)
            {
               parentItem = new BuilderExpressionItem(subCategoryForeignData,
                     subCategoryName);
               fdSubCategories.put(subCategoryName, parentItem);
            }
         }

         // add column
         if (null != parentItem)
         {
            // Display text is the name plus the short type name. Inserted text is the name padded
            // with spaces so it does not run into neighbouring tokens. A column "state" of type
            // java.lang.Integer shows "state (Integer)" and inserts " state ".
            String typeAttachment = new StringBuilder(" (").append(
                  getShortTypeName(rawColumn.getType())).append(")").toString();
            // The new item is not kept in a variable; its constructor adds it to parentItem's
            // children.
            new BuilderExpressionItem(parentItem, new StringBuilder(
                  String.valueOf(rawColumn.getName())).append(typeAttachment).toString(),
                  new StringBuilder(" ").append(rawColumn.getName()).append(" ")
                        .toString());

         }

      }

      for (Iterator iterator = view.getParameters().iterator(); iterator.hasNext();)
      {
         Parameter parameter = (Parameter) iterator.next();
         // Each parameter inserts a data set parameter reference, so a parameter "from" inserts "
         // ${DataSetParameter.from} ".
         new BuilderExpressionItem(subCategoryParameters, parameter.getName(),
               new StringBuilder(" ${DataSetParameter.").append(parameter.getName())
                     .append("} ").toString());
      }

   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getCategory()
    */
   public Object[] getCategory()
   {
      return new Object[] {categoryColumns, categoryParameters};
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getChildren(java.
    * lang.Object)
    */
   public Object[] getChildren(Object obj)
   {
      // Anything that is not a node of this tree, null included, has no children.
      if (obj instanceof BuilderExpressionItem)
      {
         BuilderExpressionItem item = (BuilderExpressionItem) obj;

         // toArray builds a new array, so callers cannot change the node's child list through it.
         return item.getChildren().toArray();
      }

      return new Object[0];
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getDisplayText(
    * java.lang.Object)
    */
   public String getDisplayText(Object obj)
   {
      if (obj instanceof BuilderExpressionItem)
      {
         BuilderExpressionItem item = (BuilderExpressionItem) obj;

         return item.getDisplayText();
      }

      return null;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getImage(java.
    * lang.Object)
    */
   public Image getImage(Object obj)
   {
      if (obj instanceof BuilderExpressionItem)
      {
         BuilderExpressionItem item = (BuilderExpressionItem) obj;

         return item.getImage();
      }

      return null;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getInsertText(java
    * .lang.Object)
    */
   public String getInsertText(Object obj)
   {
      if (obj instanceof BuilderExpressionItem)
      {
         BuilderExpressionItem item = (BuilderExpressionItem) obj;

         return item.getInsertText();
      }

      return "";
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getOperators()
    */
   public Operator[] getOperators()
   {
      // Each inserted text is padded with spaces. LIKE and BETWEEN insert placeholder values in
      // angle brackets for the user to overwrite, and the label "!IS NULL" inserts " IS NOT NULL
      // ". OPERATOR_SEPARATOR, inherited from IExpressionProvider, splits the list into
      // comparisons, predicates and logical connectives.
      return new Operator[] {new Operator("=", " = ",
            ProcessDatabaseUI_Messages.OperatorIsEqual),
            new Operator("<>", " <> ", ProcessDatabaseUI_Messages.OperatorIsNotEqual),
            new Operator("<", " < ", ProcessDatabaseUI_Messages.OperatorIsSmaller),
            new Operator("<=", " <= ",
                  ProcessDatabaseUI_Messages.OperatorIsSmallerOrEquals),
            new Operator(">", " > ", ProcessDatabaseUI_Messages.OperatorIsGreater),
            new Operator(">=", " >= ",
                  ProcessDatabaseUI_Messages.OperatorIstGreaterOrEqual),
            OPERATOR_SEPARATOR,
            new Operator("NOT", " NOT ", ProcessDatabaseUI_Messages.OperatorNot),
            new Operator("IN()", " IN() ", ProcessDatabaseUI_Messages.OperatorIn),
            new Operator("LIKE", " LIKE '<val>'",
                  ProcessDatabaseUI_Messages.OperatorLike),
            new Operator("BETWEEN", " BETWEEN <val1> AND <val2> ",
                  ProcessDatabaseUI_Messages.OperatorBetween),
            new Operator("IS NULL", " IS NULL ",
                  ProcessDatabaseUI_Messages.OperatorNull),
            new Operator("!IS NULL", " IS NOT NULL ",
                  ProcessDatabaseUI_Messages.OperatorIsNotNull), OPERATOR_SEPARATOR,
            new Operator("AND", " AND ", ProcessDatabaseUI_Messages.OperatorAnd),
            new Operator("OR", " OR ", ProcessDatabaseUI_Messages.OperatorOr)};
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#getTooltipText(
    * java.lang.Object)
    */
   public String getTooltipText(Object obj)
   {
      if (obj instanceof BuilderExpressionItem)
      {
         BuilderExpressionItem item = (BuilderExpressionItem) obj;

         return item.getTooltip();
      }

      return "";
   }

   /**
    * Strips the package part of a class name: java.lang.String gives String, and a name without a
    * dot, such as int, comes back unchanged. A nested class a.b.Outer$Inner gives Outer$Inner.
    */
   private String getShortTypeName(Class type)
   {
      String name = type.getName();

      int lastIndex = name.lastIndexOf('.');
      if (lastIndex != -1)
      {
         name = name.substring(lastIndex + 1);
      }

      return name;
   }

   /**
    * One node of the tree. Category nodes have empty insert text and hold children; column and
    * parameter entries carry the text to insert.
    */
   static final class BuilderExpressionItem
   {
      private BuilderExpressionItem parent;

      private List children = new ArrayList();

      private String displayText;
      private Image image;
      private String insertText;
      private String tooltip;

      private List getChildren()
      {
         return children;
      }

      public String getDisplayText()
      {
         return displayText;
      }

      public Image getImage()
      {
         return image;
      }

      public String getInsertText()
      {
         return insertText;
      }

      public BuilderExpressionItem getParent()
      {
         return parent;
      }

      public String getTooltip()
      {
         return tooltip;
      }

      public BuilderExpressionItem(BuilderExpressionItem parent, String displayText)
      {
         // Category form: choosing the node inserts nothing.
         this(parent, displayText, "");
      }

      public BuilderExpressionItem(BuilderExpressionItem parent, String displayText,
            String insertText)
      {
         // Entry form: no image and an empty tooltip.
         this(parent, displayText, insertText, null, "");
      }

      public BuilderExpressionItem(BuilderExpressionItem parent, String displayText,
            String insertText, Image image, String tooltip)
      {
         // The node is appended to its parent's list here, before its own fields are set, so
         // children keep construction order.
         if (parent != null)
         {
            parent.getChildren().add(this);
         }

         this.parent = parent;
         this.displayText = displayText;
         this.image = image;
         this.insertText = insertText;
         this.tooltip = tooltip;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.birt.report.designer.ui.dialogs.IExpressionProvider#hasChildren(java
    * .lang.Object)
    */
   public boolean hasChildren(Object element)
   {
      // Delegates to getChildren, so any element that is not a node reports false.
      if (getChildren(element).length > 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * @return the view
    */
   public View getView()
   {
      return view;
   }

}
