/*
 * Builds a pop-up menu of curve-editing actions for a TimelineEditor; each action reads the
 * editor's points, builds a new array and writes it back with setCurveData. Four factory methods
 * pick which items appear and supply the default value and its label, and the constructor adds
 * each enabled item in a fixed order. The on* handlers are public and can also be called without
 * the menu.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import java.text.MessageFormat;

import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2DList;
import org.eclipse.stardust.ide.simulation.ui.curves.timeline.TimelineEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class AdapterForCurvePopupMenu
{
   /**
    * Default 1.0 shown as "1"; offers remove all, reset to zero, reset to default and optimize.
    */
   public static AdapterForCurvePopupMenu createAvailavilityMenu(Shell shell,
         TimelineEditor editor)
   {
      return new AdapterForCurvePopupMenu(shell, editor, 1.0, "1", //$NON-NLS-1$
            true, true, true, false, true, false);
   }
   
   public static AdapterForCurvePopupMenu createDailyMenu(Shell shell,
         TimelineEditor editor)
   {
      return new AdapterForCurvePopupMenu(shell, editor, 1.0, "100%", //$NON-NLS-1$
            true, true, true, false, true, false);
   }
   
   public static AdapterForCurvePopupMenu createProbabilityMenu(Shell shell,
         TimelineEditor editor)
   {
      // Same items as the other factories, but the default value is 100.0 while the label stays
      // "100%".
      return new AdapterForCurvePopupMenu(shell, editor, 100.0, "100%", //$NON-NLS-1$
            true, true, true, false, true, false);
   }
   
   public static AdapterForCurvePopupMenu createArrivalRateMenu(Shell shell,
         TimelineEditor editor)
   {
      // Offers only reset-to-default-area and optimize.
      return new AdapterForCurvePopupMenu(shell, editor, 1.0, "100%", //$NON-NLS-1$
            false, false, false, true, true, false);
   }
   
   private Menu menu;   
   private TimelineEditor editor;
   
   public AdapterForCurvePopupMenu( //
         Shell shell, TimelineEditor editor, 
         final double defaultValue, final String defaultValueLabel, 
         boolean showRemoveAll, boolean showResetToZero, 
         boolean showResetToDefaultValue, boolean showResetToDefaultArea, 
         boolean showOptimize, boolean showEditDetails)
   {
      this.editor = editor;

      menu = new Menu(shell, SWT.POP_UP);
      if(showRemoveAll)
      {
         MenuItem item = new MenuItem(menu, SWT.PUSH);
         item.setText(Simulation_Modeling_Messages.TIMELINE_POPUP_REMOVE_ALL_POINTS);
         item.addSelectionListener(new SelectionAdapter()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  onRemoveAllPoints();
               }                           
            });  
      }
         
      if(showResetToZero)
      {
         MenuItem item = new MenuItem(menu, SWT.PUSH);
         item.setText(Simulation_Modeling_Messages.TIMELINE_POPUP_RESET_TO_ZERO);
         item.addSelectionListener(new SelectionAdapter()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  onResetValue(0.0);
               }                           
            });  
      }
      
      if(showResetToDefaultValue)
      {
         MenuItem item = new MenuItem(menu, SWT.PUSH);
         item.setText(MessageFormat.format(
               Simulation_Modeling_Messages.TIMELINE_POPUP_RESET_TO_DEFAULT, 
               defaultValueLabel));
         item.addSelectionListener(new SelectionAdapter()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  onResetValue(defaultValue);
               }                           
            });  
      }
      
      // Shares the reset-to-default label text, but its handler ignores defaultValue and collapses
      // the curve to one point with Y 1.
      if(showResetToDefaultArea)
      {
         MenuItem item = new MenuItem(menu, SWT.PUSH);
         item.setText(MessageFormat.format(
               Simulation_Modeling_Messages.TIMELINE_POPUP_RESET_TO_DEFAULT, 
               defaultValueLabel));
         item.addSelectionListener(new SelectionAdapter()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  onResetToDefaultArea();
               }                           
            });  
      }
      
      if(showOptimize)
      {
         MenuItem item = new MenuItem(menu, SWT.PUSH);
         item.setText(Simulation_Modeling_Messages.TIMELINE_POPUP_OPTIMIZE_CURVE);
         item.addSelectionListener(new SelectionAdapter()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  onOptimize();
               }                           
            });  
      }
      
      if(showEditDetails)
      {
         // A separator precedes the edit-details item.
         MenuItem item = new MenuItem(menu, SWT.SEPARATOR);;
         item = new MenuItem(menu, SWT.PUSH);
         item.setText(Simulation_Modeling_Messages.TIMELINE_POPUP_EDIT_DETAILS);
         item.addSelectionListener(new SelectionAdapter()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  onOpenMoreOptions();
               }                           
            });  
      }
   }
   
   public Menu getMenu()
   {
      return menu;
   }

   /**
    * Expects at least one point; keeps only the last point, which preserves the curve's end X.
    */
   public void onRemoveAllPoints()
   {
      Coord2D[] oldCurve = editor.getCurveData();
      Coord2D[] newCurve = new Coord2D[]{oldCurve[oldCurve.length - 1]};
      editor.setCurveData(newCurve);
   }
   
   /**
    * Keeps every X and replaces each Y, e.g. with value 100.0 points (0,5),(10,7) become
    * (0,100),(10,100).
    */
   public void onResetValue(double defaultValue)
   {
      Coord2D[] oldCurve = editor.getCurveData();
      Coord2D[] newCurve = new Coord2D[oldCurve.length];
      for(int i=0; i<newCurve.length; ++i)
      {
         newCurve[i] = new Coord2D(oldCurve[i].getX(), defaultValue);
      }
      editor.setCurveData(newCurve);
   }
   
   /**
    * Always yields a single point at the last X with Y 1, whatever default the menu was built
    * with.
    */
   public void onResetToDefaultArea()
   {
      Coord2D[] oldCurve = editor.getCurveData();
      Coord2D[] newCurve = new Coord2D[1];
      newCurve[0] = new Coord2D(oldCurve[oldCurve.length - 1].getX(), 1);
      editor.setCurveData(newCurve);
   }
   
   /**
    * Drops points that differ little from the following point and collapses
    * runs of near-zero values, keeping the last point of the curve.
    */
   public void onOptimize()
   {
      Coord2D[] oldCurve = editor.getCurveData();      
      Coord2DList newCurve = new Coord2DList();      

      // Find the maximum Y value
      double maxY = 0;
      // maxY starts at 0, so for an all-negative curve it stays 0 and the small near-zero
      // threshold applies.
      for (int i = 0; i < oldCurve.length; i++)
      {
         maxY = Math.max(maxY, oldCurve[i].getY());
      }

      // Each pair (i-1, i) decides only whether the earlier point is kept. With maxY 50 and Y
      // values 0.5, 0.2, 20, 21, 40: the first pair drops 0.5, the second adds (x1, 0), 20 to 21
      // is too close so 20 is dropped, 21 to 40 keeps 21, then 40 is added last.
      for (int i = 1; i < oldCurve.length; i++)
      {
         double prevY = oldCurve[i-1].getY(); 
         double nextY = oldCurve[i].getY();
         
         // If both the current point and the previous point are near zero, don't put
         // the previous point onto the new polygon at all.
         if (isNearZero(prevY, maxY))
         {
            if (!isNearZero(nextY, maxY))
            {
               newCurve.add(new Coord2D(oldCurve[i-1].getX(), 0));
            }
         }
         else
         {
            // Otherwise, include each point on the polygon that introduces more than
            // 10% difference between the previous and the next points.
            if (isMoreThan10PCentDiff(prevY, nextY))
            {
               newCurve.add(oldCurve[i-1]);
            }
         } 
      }
      
      // Always add the last point on the curve
      newCurve.add(oldCurve[oldCurve.length - 1]);
      
      // A one-point curve skips the loop and comes back unchanged.
      editor.setCurveData(newCurve.toArray());
   }
   
   public void onOpenMoreOptions()
   {
   }   
   
   /**
    * Absolute threshold: below 0.01 for curves whose maximum is at most 1, below 1.0 otherwise.
    */
   private boolean isNearZero(double y, double max)
   {
      return max <= 1 ? Math.abs(y) < 0.01 : Math.abs(y) < 1.0;
   }

   /**
    * True when the gap is more than a tenth of the smaller value, e.g. 10 and 12 gives 20 > 10,
    * while 10 and 11 gives 10 > 10, false; two zeros give false.
    */
   private boolean isMoreThan10PCentDiff(double y1, double y2)
   {
      if (Math.abs(y2 - y1) * 10 > Math.min(y2, y1))
      {
         return true;
      }
      return false;
   }   
}
