/*
 * Builds an SWT pop-up menu for a business-calendar timeline from contributions to the
 * businesscalendar extension point. Each "holidays" element becomes a check item keyed by its
 * class attribute, each "category" becomes a cascading submenu and each "separator" becomes a
 * separator line, followed by two fixed push items. Selecting an item rewrites the editor's curve:
 * a point's X is read as a 1-based day offset from the editor's start date, and its Y becomes 0 on
 * a day found in a checked list and 1 otherwise. The items map is the shared state behind
 * getSelectedCalendarIds and setSelectedCalendarIds.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.timeline.TimelineEditor;
import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AvailabilityCalendarUtility;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimeCalculator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class AdapterForCalendarPopupMenu implements SelectionListener
{
   /**
    * Marker data for the two push items; widgetSelected compares an item's data with
    * REMOVE_ALL_HOLIDAYS to tell the remove-all item from holiday check items, whose data is a
    * class-name String, so the (String) cast there holds for both.
    */
   private static final Object RESET_TO_SELECTED_HOLIDAYS = "RESET_TO_SELECTED_HOLIDAYS";
   private static final Object REMOVE_ALL_HOLIDAYS = "REMOVE_ALL_HOLIDAYS";
   
   private Menu menu;   
   private TimelineEditor editor;
   /**
    * Holiday check items keyed by class name; a second element with the same class replaces the
    * first entry, so the older item is no longer read or set by the selection methods.
    */
   private Map items = new HashMap();
   
   public AdapterForCalendarPopupMenu(Shell shell, TimelineEditor editor)
   {
      this.editor = editor;

      menu = new Menu(shell, SWT.POP_UP);
      // Without an extension registry the menu is left with no items at all, not even the two
      // fixed push items.
      if (Platform.getExtensionRegistry() != null)
      {
         IConfigurationElement[] extensions 
               = Platform.getExtensionRegistry().getConfigurationElementsFor(
                  "org.eclipse.stardust.ide.simulation.ui.businesscalendar");

         // Dynamically add menu items to context menu from extension		
         for (int i = 0; i < extensions.length; i++)
         {         
            if (extensions[i].getName().equals("holidays"))
            {
               createCheckItem(menu, extensions[i]);            
            }
            else if (extensions[i].getName().equals("separator"))
            {
               createSeparator(menu);
            }
            else if (extensions[i].getName().equals("category"))
            {
               // A category may hold only holidays and separators; a nested category or any other
               // element name throws below and aborts construction of the whole menu.
               Menu subMenu = createSubMenu(menu, extensions[i].getAttribute("name"));
               IConfigurationElement[] holidayElements = extensions[i].getChildren();
               for (int g = 0; g < holidayElements.length; g++)
               {
                  if (holidayElements[g].getName().equals("holidays"))
                  {
                     createCheckItem(subMenu, holidayElements[g]);                  
                  }
                  else if (holidayElements[g].getName().equals("separator"))
                  {
                     createSeparator(subMenu);
                  }
                  else
                  {
                     throw new RuntimeException("Unsupported element: <"
                           + holidayElements[g].getName() + ">");                                    
                  }
               }
            }
            else
            {
               throw new RuntimeException("Unsupported element: <"
                     + extensions[i].getName() + ">");                              
            }
         }
         // The fixed items always come last, after a separator, so they appear below every
         // contributed item.
         createSeparator(menu);         

         {
            MenuItem resetUserDefinedItem = new MenuItem(menu, SWT.PUSH);
            resetUserDefinedItem.setData(RESET_TO_SELECTED_HOLIDAYS);
            resetUserDefinedItem.setText(Simulation_Modeling_Messages.BUSINESS_CALENDAR_POPUP_RESET_TO_SELECTED);
            resetUserDefinedItem.addSelectionListener(new SelectionListener()
            {
               public void widgetDefaultSelected(SelectionEvent e)
               {
                  widgetSelected(e);
               }
      
               public void widgetSelected(SelectionEvent e)
               {            
                  // Recomputes every point from the lists checked now, e.g. with X = 3 the day is
                  // the start date plus 2 days, and Y becomes 0 if that day is on a checked list,
                  // 1 otherwise.
                  Date startDate = editor.getStartDate();
                  Coord2D[] calendarData = editor.getCurveData();      
                  String[] lists = getSelectedCalendarIds();
      
                  for (int i = 0; i < calendarData.length; i++)
                  {
                     // X - 1 is truncated by the int cast, so a fractional X maps to the day it
                     // falls in.
                     Calendar calendar = new TimeCalculator(startDate)
                           .add(Calendar.DAY_OF_YEAR, 
                                 (int) (calendarData[i].getX() - 1)).toCalendar();
                     boolean isListedHoliday = AvailabilityCalendarUtility.isOnOneOfLists(
                           lists, calendar);
                     
                     if (isListedHoliday)
                     {
                        calendarData[i] = new Coord2D(calendarData[i].getX(), 0);                     
                     }
                     else
                     {
                        calendarData[i] = new Coord2D(calendarData[i].getX(), 1);
                     }
                  }
                  // The editor only sees the rewritten points once they are passed back here.
                  editor.setCurveData(calendarData);
               }         
            });
            
            MenuItem removeAllItem = new MenuItem(menu, SWT.PUSH);
            removeAllItem.setData(REMOVE_ALL_HOLIDAYS);
            removeAllItem.setText(Simulation_Modeling_Messages.BUSINESS_CALENDAR_POPUP_REMOVE_ALL);
            removeAllItem.addSelectionListener(this);
         }
      }
   }
   
   /**
    * The cascade item shows the category name and owns the new drop-down, which is returned so
    * category children are added to it.
    */
   private Menu createSubMenu(Menu menu, String text)
   {
      MenuItem item = new MenuItem(menu, SWT.CASCADE);
      item.setText(text);
      Menu submenu = new Menu(menu);
      item.setMenu(submenu);
      return submenu;
   }

   private MenuItem createSeparator(Menu menu)
   {
      return new MenuItem(menu, SWT.SEPARATOR);
   }

   /**
    * Class.forName only checks that the class loads; on failure the error is printed, but the item
    * is still created and registered, so it still appears in the menu.
    */
   private MenuItem createCheckItem(Menu menu, IConfigurationElement holidaysElement)
   {
      String text = holidaysElement.getAttribute("name"); //$NON-NLS-1$
      String className = holidaysElement.getAttribute("class");
      try
      {
         Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         System.out.println("Holiday Extension Class <" + className
               + "> can not be loaded, check the classname/classpath");
         e.printStackTrace(System.out);
      }
      
      MenuItem item = new MenuItem(menu, SWT.CHECK);
      item.setText(text);
      // The class name serves as the list id passed to isOnList and returned by
      // getSelectedCalendarIds.
      item.setData(className);
      item.addSelectionListener(this);
      items.put(className, item);
      return item;
   }      
   
   public Menu getMenu()
   {
      return menu;
   }

   public void widgetDefaultSelected(SelectionEvent e)
   {
      widgetSelected(e);
   }

   /**
    * Handles both holiday check items and the remove-all item. For a holiday item only days on
    * that item's list are touched, and each is recomputed against all checked lists, so unchecking
    * a list sets its days back to 1 unless another checked list still covers them.
    */
   public void widgetSelected(SelectionEvent e)
   {
      MenuItem item = (MenuItem) e.widget;
      String menuItemId = (String) item.getData();

      Date startDate = editor.getStartDate();
      Coord2D[] calendarData = editor.getCurveData();      
      String[] lists = getSelectedCalendarIds();
      
      for (int i = 0; i < calendarData.length; i++)
      {
         Calendar calendar = new TimeCalculator(startDate)
            .add(Calendar.DAY_OF_YEAR, (int) (calendarData[i].getX() - 1)).toCalendar();
         
         if (REMOVE_ALL_HOLIDAYS.equals(menuItemId))
         {
            // This branch consults no list; each point is combined with (0, 1) through
            // Coord2D.max.
            calendarData[i] = calendarData[i].max(new Coord2D(0, 1));
         }
         else
         {
            // isOnList takes the day as epoch milliseconds, unlike isOnOneOfLists, which takes the
            // Calendar.
            boolean isSelectedMenuItem = AvailabilityCalendarUtility.isOnList(menuItemId,
                  calendar.getTime().getTime());
            
            if (isSelectedMenuItem)
            {
               boolean isListedHoliday = AvailabilityCalendarUtility.isOnOneOfLists(
                     lists, calendar);
               
               if (isListedHoliday)
               {
                  calendarData[i] = new Coord2D(calendarData[i].getX(), 0);                     
               }
               else
               {
                  calendarData[i] = new Coord2D(calendarData[i].getX(), 1);
               }
            }            
         }
      }
      editor.setCurveData(calendarData);
      
      // Unchecking every item after the curve update keeps the menu in line with a curve that no
      // longer reflects any list.
      if (REMOVE_ALL_HOLIDAYS.equals(menuItemId))
      {
         setSelectedCalendarIds(new String[0]);
      }
   }   

   /**
    * Order follows HashMap iteration, not menu order; returns an empty array when nothing is
    * checked.
    */
   public String[] getSelectedCalendarIds()
   {
      List selected = new LinkedList();
      
      for (Iterator i = items.values().iterator(); i.hasNext();)
      {
         MenuItem menuItem = (MenuItem) i.next();
         if (menuItem.getSelection())
         {
            selected.add(menuItem.getData());
         }
      }
      
      return (String[]) selected.toArray(new String[selected.size()]);
   }
   
   /**
    * Each registered item ends up checked exactly when its class name is in the array; an empty
    * array unchecks all, and ids with no item are ignored.
    */
   public void setSelectedCalendarIds(String[] predefinedCalendarsArray)
   {
      List predefinedCalendars = Arrays.asList(predefinedCalendarsArray);
      
      for (Iterator i = items.values().iterator(); i.hasNext();)
      {
         MenuItem menuItem = (MenuItem) i.next();
         menuItem.setSelection(predefinedCalendars.contains(menuItem.getData()));
      }
   }
}
