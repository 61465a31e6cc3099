/*
 * Builds one shell with the distribution panel on the left and, on the right, a timeline editor
 * over May 2024 with two buttons that open its calendar and curve popups. The panel's factory and
 * the close handler share one attribute map through AttributeAccessForMap, so the configuration
 * written on close shows up in the printed map. The event loop runs until the shell is disposed.
 */
package org.eclipse.stardust.examples;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.timeline.TimelineEditor;
import org.eclipse.stardust.ide.simulation.ui.distributions.DistributionFactory;
import org.eclipse.stardust.ide.simulation.ui.distributions.IDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.NormalDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.propertypages.gui.AdapterForCalendarPopupMenu;
import org.eclipse.stardust.ide.simulation.ui.propertypages.gui.AdapterForCurvePopupMenu;
import org.eclipse.stardust.ide.simulation.ui.propertypages.gui.EmbeddedDistributionPanel;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessForMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import stubs.registry.PluginRegistry;

/**
 * Opens the distribution panel and, beside it, May 2024 as a business calendar with its two
 * popups. On close it prints the distribution's attributes and the calendar.
 */
public class SimulationPanelExample
{
   public static void main(String[] args) throws Exception
   {
      // the runtime's part: an extension registry holding every plugin.xml, 002_ui's among them
      PluginRegistry.install();

      Display display = new Display();
      Shell shell = new Shell(display);
      shell.setText("Simulation property pages");
      shell.setLayout(new GridLayout(2, true));

      // The map is owned here. The factory and the close handler reach it through access, and the
      // final print sorts a copy of it by key.
      Map attributes = new HashMap();
      AttributeAccessForMap access = new AttributeAccessForMap(attributes, "");
      DistributionFactory factory = new DistributionFactory(access);
      EmbeddedDistributionPanel panel = new EmbeddedDistributionPanel(shell, SWT.NONE);
      panel.setDistributionFactory(factory);
      // The cast holds only if the factory creates a NormalDistributionConfiguration for this id;
      // otherwise it throws ClassCastException.
      NormalDistributionConfiguration normal = (NormalDistributionConfiguration) factory
            .create("1001");
      normal.getMju().setValue(10);
      normal.getSigmaSqr().setValue(4);
      panel.setConfiguration(normal);

      Composite right = new Composite(shell, SWT.NONE);
      right.setLayout(new GridLayout(2, false));
      right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      // Holds one point for each day of May, with x from 1 to 31 and y equal to 1 for every day.
      Coord2D[] days = new Coord2D[31];
      for (int i = 0; i < days.length; i++)
      {
         days[i] = new Coord2D(i + 1, 1);
      }
      TimelineEditor timeline = new TimelineEditor(right, SWT.BORDER, new GregorianCalendar(2024,
            Calendar.MAY, 1).getTime(), days);
      // Spanning both columns of the right composite places the two popup buttons side by side
      // below the timeline.
      timeline.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      popupButton(right, "Business calendar",
            new AdapterForCalendarPopupMenu(shell, timeline).getMenu());
      popupButton(right, "Curve",
            AdapterForCurvePopupMenu.createAvailavilityMenu(shell, timeline).getMenu());

      // SWT.Close fires before the shell is disposed, so the panel and the timeline can still be
      // read here. When the configuration is null, nothing is written, and the map and curve are
      // printed as they stand.
      shell.addListener(SWT.Close, e -> {
         IDistributionConfiguration configuration = panel.getConfiguration();
         if (configuration != null)
         {
            configuration.write(access);
         }
         System.out.println(panel.getSelectedDistribution() + " " + new TreeMap(attributes));
         System.out.println(Arrays.toString(timeline.getCurveData()));
      });
      shell.setSize(1100, 320);
      shell.open();
      while (!shell.isDisposed())
      {
         if (!display.readAndDispatch())
         {
            display.sleep();
         }
      }
      display.dispose();
   }

   private static void popupButton(Composite parent, String text, Menu menu)
   {
      Button button = new Button(parent, SWT.PUSH);
      button.setText(text);
      button.addListener(SWT.Selection, e -> {
         Rectangle bounds = button.getBounds();
         // Menu locations are display coordinates, so the button's bottom-left corner, which is
         // relative to its parent, is converted with the parent's toDisplay.
         menu.setLocation(button.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
         menu.setVisible(true);
      });
   }
}
