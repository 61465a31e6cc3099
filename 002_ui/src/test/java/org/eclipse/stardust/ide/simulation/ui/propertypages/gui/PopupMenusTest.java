/*
 * Runs the calendar and curve popup menus against TimelineEditor curves. Before any test, an
 * extension registry filled from the part's plugin.xml is set as the default. collect and find
 * walk nested menus depth first, and click fires a selection the way a user's click would,
 * toggling check items first. The tests then trace how the menu actions change the curve values.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.timeline.TimelineEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PopupMenusTest
{
   private static final String BAYERN = "org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays.Bayern";

   /**
    * JUnit creates a new instance for each test, so each test gets its own shell, which close
    * disposes.
    */
   private final Shell shell = new Shell(Display.getDefault());

   /**
    * Does the runtime's part: a registry holding the part's plugin.xml, once per JVM.
    */
   @BeforeAll
   static void registerPluginXml() throws Exception
   {
      // One object serves as both master and user token, so passing it again lets addContribution
      // through.
      Object token = new Object();
      IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null,
            null), token, token);
      // The stream is closed once the registry has read it.
      try (InputStream xml = PopupMenusTest.class.getResourceAsStream("/plugin.xml"))
      {
         registry.addContribution(xml, ContributorFactorySimple
               .createContributor("org.eclipse.stardust.ide.simulation.ui"), false,
               "plugin.xml", null, token);
      }
      // From here on, lookups of the default registry through RegistryFactory return this
      // registry.
      RegistryFactory.setDefaultRegistryProvider(() -> registry);
   }

   @AfterEach
   void close()
   {
      shell.dispose();
   }

   private static void collect(Menu menu, List items)
   {
      MenuItem[] children = menu.getItems();
      for (int i = 0; i < children.length; i++)
      {
         items.add(children[i]);
         // A cascade item carries a submenu; recursing lists its items right after their parent
         // item.
         if (children[i].getMenu() != null)
         {
            collect(children[i].getMenu(), items);
         }
      }
   }

   private static MenuItem find(Menu menu, Object dataOrText)
   {
      List items = new ArrayList();
      collect(menu, items);
      for (int i = 0; i < items.size(); i++)
      {
         MenuItem item = (MenuItem) items.get(i);
         // A key matches either an item's data or its text, so both list ids and labels can be
         // found.
         if (dataOrText.equals(item.getData()) || dataOrText.equals(item.getText()))
         {
            return item;
         }
      }
      // When nothing matches, the test fails with the missing key as the message.
      throw new AssertionError(dataOrText);
   }

   private static void click(MenuItem item)
   {
      if ((item.getStyle() & SWT.CHECK) != 0)
      {
         // notifyListeners does not toggle a check item, so its selection is flipped first, as a
         // real click would do.
         item.setSelection(!item.getSelection());
      }
      item.notifyListeners(SWT.Selection, new Event());
   }

   private static double[] values(TimelineEditor editor)
   {
      Coord2D[] points = editor.getCurveData();
      double[] values = new double[points.length];
      for (int i = 0; i < points.length; i++)
      {
         values[i] = points[i].getY();
      }
      return values;
   }

   @Test
   void calendarMenuSetsTheHolidaysOfTheTickedLists()
   {
      Coord2D[] days = new Coord2D[31];
      for (int i = 0; i < days.length; i++)
      {
         // All 31 days start at value 1, with x running from 1 to 31.
         days[i] = new Coord2D(i + 1, 1);
      }
      // May 2024: Corpus Christi (30 May) is a holiday in Bayern, not in Berlin
      TimelineEditor editor = new TimelineEditor(shell, SWT.NONE, new GregorianCalendar(2024,
            Calendar.MAY, 1).getTime(), days);
      AdapterForCalendarPopupMenu popup = new AdapterForCalendarPopupMenu(shell, editor);
      List items = new ArrayList();
      collect(popup.getMenu(), items);
      int lists = 0;
      for (int i = 0; i < items.size(); i++)
      {
         lists += (((MenuItem) items.get(i)).getStyle() & SWT.CHECK) != 0 ? 1 : 0;
      }
      // Each holiday list is a check item, and 20 are counted across all submenus.
      assertEquals(20, lists);

      click(find(popup.getMenu(), BAYERN));
      // Values are indexed from 0, so index 29 is May 30 and index 1 is May 2.
      assertEquals(0, values(editor)[29]);
      assertEquals(1, values(editor)[1]);
      assertArrayEquals(new String[] {BAYERN}, popup.getSelectedCalendarIds());

      click(find(popup.getMenu(), Simulation_Modeling_Messages.BUSINESS_CALENDAR_POPUP_REMOVE_ALL));
      // Removing all lists keeps the 31 points and sets each one back to 1.
      assertEquals(31, editor.getCurveData().length);
      for (int i = 0; i < 31; i++)
      {
         assertEquals(1, values(editor)[i]);
      }
      assertEquals(0, popup.getSelectedCalendarIds().length);

      popup.setSelectedCalendarIds(new String[] {BAYERN});
      // Reset applies the lists set through setSelectedCalendarIds, here Bayern alone.
      click(find(popup.getMenu(), Simulation_Modeling_Messages.BUSINESS_CALENDAR_POPUP_RESET_TO_SELECTED));
      assertEquals(0, values(editor)[29]);
      assertEquals(1, values(editor)[1]);
   }

   @Test
   void curveMenuOptimizesResetsAndRemovesPoints()
   {
      TimelineEditor editor = new TimelineEditor(shell, SWT.NONE, new GregorianCalendar(2024,
            Calendar.MAY, 1).getTime(), new Coord2D[] {new Coord2D(1, 5), new Coord2D(2, 5.2),
            new Coord2D(3, 0), new Coord2D(4, 8), new Coord2D(5, 8)});
      Menu menu = AdapterForCurvePopupMenu.createDailyMenu(shell, editor).getMenu();

      click(find(menu, Simulation_Modeling_Messages.TIMELINE_POPUP_OPTIMIZE_CURVE));
      // Optimizing turns five points into three, with values 5.2, 0 and 8, and the first point now
      // at x = 2.
      assertArrayEquals(new double[] {5.2, 0, 8}, values(editor));
      assertEquals(2, editor.getCurveData()[0].getX());

      // This item is found by its literal label.
      click(find(menu, "Reset to default (100%)"));
      assertArrayEquals(new double[] {1, 1, 1}, values(editor));

      click(find(menu, Simulation_Modeling_Messages.TIMELINE_POPUP_REMOVE_ALL_POINTS));
      // Removing all points leaves a single point, at x = 5.
      assertEquals(1, editor.getCurveData().length);
      assertEquals(5, editor.getCurveData()[0].getX());
   }
}
