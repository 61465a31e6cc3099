/*
 * Stand-in for the report designer's expression builder: a dialog with the expression text, an
 * operator bar and three panes filled from an IExpressionProvider (the categories, the chosen
 * category's sub-category tree, the chosen node's items). Double-clicking an item or pressing an
 * operator inserts its text at the cursor; OK keeps the text for getResult once validateScript
 * accepts it.
 */
package org.eclipse.birt.report.designer.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * ExpressionBuilder has no overview because its first line of code carries no number.
 */
public class ExpressionBuilder extends TitleAreaDialog
{
   private static final String TITLE = "Expression Builder";

   private String expression;

   private IExpressionProvider provider;

   private StyledText text;

   public ExpressionBuilder(Shell parentShell, String initExpression)
   {
      super(parentShell);
      // A null initial expression becomes empty, so createDialogArea can set the text and put the
      // cursor at its length.
      expression = initExpression == null ? "" : initExpression;
   }

   public void setExpressionProvider(IExpressionProvider provider)
   {
      this.provider = provider;
   }

   /**
    * The initial expression, or the text confirmed with OK.
    */
   public String getResult()
   {
      return expression;
   }

   /**
    * The host checks the script here; the stand-in has no script engine and accepts any text.
    */
   protected boolean validateScript()
   {
      return true;
   }

   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      shell.setText(TITLE);
   }

   protected Control createDialogArea(Composite parent)
   {
      Composite area = (Composite) super.createDialogArea(parent);
      setTitle(TITLE);
      setMessage("Double-click an item or press an operator to insert it at the cursor.");
      Composite body = new Composite(area, SWT.NONE);
      body.setLayoutData(new GridData(GridData.FILL_BOTH));
      body.setLayout(new GridLayout(3, true));

      Composite operators = new Composite(body, SWT.NONE);
      operators.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
      operators.setLayout(new RowLayout());
      // The provider must be set before the dialog opens, because its operators and categories are
      // read here.
      Operator[] ops = provider.getOperators();
      for (int i = 0; i < ops.length; i++)
      {
         final Operator operator = ops[i];
         // A separator is recognised only by identity with the shared constant, not by equal
         // fields.
         if (operator == IExpressionProvider.OPERATOR_SEPARATOR)
         {
            new Label(operators, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(new RowData(
                  SWT.DEFAULT, 24));
            continue;
         }
         Button button = new Button(operators, SWT.PUSH);
         button.setText(operator.symbol);
         button.setToolTipText(operator.tooltip);
         button.addSelectionListener(new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent e)
            {
               insert(operator.insertString);
            }
         });
      }

      text = new StyledText(body, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
      GridData textData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
      textData.heightHint = 80;
      text.setLayoutData(textData);
      text.setText(expression);
      text.setSelection(expression.length());

      ListViewer categories = new ListViewer(body, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
      final TreeViewer subCategories = new TreeViewer(body, SWT.BORDER | SWT.SINGLE);
      final TableViewer items = new TableViewer(body, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
      GridData paneData = new GridData(GridData.FILL_BOTH);
      paneData.heightHint = 220;
      paneData.widthHint = 200;
      categories.getControl().setLayoutData(paneData);
      subCategories.getControl().setLayoutData(paneData);
      items.getControl().setLayoutData(paneData);

      categories.setContentProvider(ArrayContentProvider.getInstance());
      categories.setLabelProvider(new ProviderLabels());
      subCategories.setContentProvider(new SubCategories());
      subCategories.setLabelProvider(new ProviderLabels());
      items.setContentProvider(ArrayContentProvider.getInstance());
      items.setLabelProvider(new ProviderLabels());
      ColumnViewerToolTipSupport.enableFor(items);

      categories.addSelectionChangedListener(event -> {
         subCategories.setInput(((IStructuredSelection) event.getSelection()).getFirstElement());
         // A new category clears the items pane, so it does not keep a node's children from the
         // previous category.
         items.setInput(null);
      });
      subCategories.addSelectionChangedListener(event -> {
         Object node = ((IStructuredSelection) event.getSelection()).getFirstElement();
         items.setInput(node == null ? null : provider.getChildren(node));
      });
      items.addDoubleClickListener(event -> insert(provider
            .getInsertText(((IStructuredSelection) event.getSelection()).getFirstElement())));
      categories.setInput(provider.getCategory());
      return area;
   }

   protected void okPressed()
   {
      if (validateScript())
      {
         // The text is copied only on an accepted OK, so cancelling leaves getResult at the
         // initial expression.
         expression = text.getText();
         super.okPressed();
      }
   }

   /**
    * Replaces the selected text, or inserts at the cursor, and puts the cursor after the insert.
    */
   private void insert(String insertText)
   {
      Point selection = text.getSelection();
      text.insert(insertText);
      text.setSelection(selection.x + insertText.length());
      text.setFocus();
   }

   private class ProviderLabels extends ColumnLabelProvider
   {
      public String getText(Object element)
      {
         return provider.getDisplayText(element);
      }

      public Image getImage(Object element)
      {
         return provider.getImage(element);
      }

      public String getToolTipText(Object element)
      {
         String tooltip = provider.getTooltipText(element);
         // An empty tooltip becomes null, so the table shows no tooltip for that item.
         return tooltip == null || tooltip.length() == 0 ? null : tooltip;
      }
   }

   /**
    * The chosen category's children, and below them the nodes that have children themselves.
    */
   private class SubCategories implements ITreeContentProvider
   {
      public Object[] getElements(Object category)
      {
         return provider.getChildren(category);
      }

      public Object[] getChildren(Object node)
      {
         List nodes = new ArrayList();
         Object[] children = provider.getChildren(node);
         for (int i = 0; i < children.length; i++)
         {
            if (provider.hasChildren(children[i]))
            {
               nodes.add(children[i]);
            }
         }
         return nodes.toArray();
      }

      public Object getParent(Object node)
      {
         return null;
      }

      public boolean hasChildren(Object node)
      {
         return getChildren(node).length > 0;
      }
   }
}
