/*
 * Drives an EmbeddedDistributionPanel in a real SWT shell. Configurations of each type are shown
 * and read back, typed values are checked against their ranges, and enabling is checked. The
 * panel's factory and the writes share one map with no prefix, so a configuration that was written
 * can be created again from it. showAndPaint lays the panel out and drains the event queue, so the
 * preview curves are computed before their points are read.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.WrapperLayer;
import org.eclipse.stardust.ide.simulation.ui.distributions.DistributionFactory;
import org.eclipse.stardust.ide.simulation.ui.distributions.NormalDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.PoissonDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.UniformDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDoubleRange;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessForMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmbeddedDistributionPanelTest
{
   private Shell shell;

   private EmbeddedDistributionPanel panel;

   private Map attributes = new HashMap();

   private DistributionFactory factory = new DistributionFactory(new AttributeAccessForMap(
         attributes, ""));

   @BeforeEach
   void openPanel()
   {
      // Each test gets a fresh shell on the default display, which close disposes afterwards.
      shell = new Shell(Display.getDefault());
      panel = new EmbeddedDistributionPanel(shell, SWT.NONE);
      panel.setDistributionFactory(factory);
      shell.setSize(700, 300);
      shell.open();
   }

   @AfterEach
   void close()
   {
      shell.dispose();
   }

   private void showAndPaint()
   {
      panel.layout(true, true);
      // readAndDispatch returns false once no event is left, which ends the loop.
      while (shell.getDisplay().readAndDispatch())
      {
      }
   }

   private Coord2D peak(WrapperLayer curve)
   {
      // Starting at y = -1 lets any point of a density win. The strict > keeps the first of
      // several equally high points.
      Coord2D peak = new Coord2D(0, -1);
      Coord2D[] points = curve.getExtent();
      for (int i = 0; i < points.length; i++)
      {
         peak = points[i].getY() > peak.getY() ? points[i] : peak;
      }
      return peak;
   }

   private Object topPanel()
   {
      // The details box uses a StackLayout, so its top control is the panel currently shown.
      return ((StackLayout) panel.detailsStackBox.getLayout()).topControl;
   }

   @Test
   void showsAndReturnsAConfigurationOfEachType()
   {
      NormalDistributionConfiguration normal = (NormalDistributionConfiguration) factory
            .create("1001");
      normal.getMju().setValue(20);
      normal.getSigmaSqr().setValue(4);
      normal.getMju().setRange(new AdjustableDoubleRange("mean", 10, 30, 1));
      panel.setConfiguration(normal);
      showAndPaint();
      assertEquals(Simulation_Modeling_Messages.NORMAL_DISTRIBUTION, panel.getSelectedDistribution());
      assertSame(panel.normalPanel, topPanel());
      // With a range set, the mean is adjusted by slider, so its text field is disabled.
      assertFalse(panel.getNormalMju().getControl().getEnabled());
      Coord2D peak = peak(panel.normalCurve);
      assertEquals(20, peak.getX(), 0.01);
      // A normal density peaks at its mean with height 1/sqrt(2π·σ²), and σ² = 4 gives about
      // 0.1995.
      assertEquals(1 / Math.sqrt(2 * Math.PI * 4), peak.getY(), 1e-6);

      normal = (NormalDistributionConfiguration) panel.getConfiguration();
      assertEquals(20, normal.getMju().getValue());
      assertEquals(4, normal.getSigmaSqr().getValue());
      assertEquals("mean", normal.getMju().getRange().getLabel());
      assertNull(normal.getSigmaSqr().getRange());
      normal.write(new AttributeAccessForMap(attributes, ""));
      assertEquals("20.0", attributes.get("distribution:type:1001:distribution:mju"));
      // The full key is "distribution:type:", then the type id, then the parameter name; the range
      // goes under that key plus ":slider".
      assertEquals("mean;10.0;30.0;1.0", attributes.get("distribution:type:1001:distribution:mju:slider"));
      // A new configuration from the factory reads the map that the write just filled.
      assertEquals(20, ((NormalDistributionConfiguration) factory.create("1001")).getMju().getValue());

      PoissonDistributionConfiguration poisson = new PoissonDistributionConfiguration();
      poisson.getLambda().setValue(7);
      panel.setConfiguration(poisson);
      showAndPaint();
      assertSame(panel.poissonPanel, topPanel());
      // With λ = 7 the probabilities of 6 and 7 are equal and highest, e^-7·7^7/7! ≈ 0.149.
      assertEquals(0.149, peak(panel.poissonCurve).getY(), 1e-3);
      assertEquals(7, ((PoissonDistributionConfiguration) panel.getConfiguration()).getLambda()
            .getValue());

      UniformDistributionConfiguration uniform = new UniformDistributionConfiguration();
      uniform.getStartPoint().setValue(20);
      uniform.getEndPoint().setValue(50);
      panel.setConfiguration(uniform);
      showAndPaint();
      assertSame(panel.uniformPanel, topPanel());
      // The flat top runs from 20 to 50, and peak returns its first point, at 20.
      assertEquals(20, peak(panel.uniformCurve).getX());
      uniform = (UniformDistributionConfiguration) panel.getConfiguration();
      assertEquals(20, uniform.getStartPoint().getValue());
      assertEquals(50, uniform.getEndPoint().getValue());

      panel.setSelectedDistribution(Simulation_Modeling_Messages.UNLIMITED_DISTRIBUTION);
      assertSame(panel.emptyDetailsPanel, topPanel());
      // The unlimited choice has no parameters, so there is no configuration to return.
      assertNull(panel.getConfiguration());
   }

   @Test
   void clampsAnOutOfRangeValueAndFlagsTheLabel()
   {
      String error = Simulation_Modeling_Messages.ERROR_VALUE_OUTSIDE_OF_RANGE + " "
            + Simulation_Modeling_Messages.ERROR_TRAY_OTHER_TIME_UNIT;
      Text mju = (Text) panel.getNormalMju().getControl();
      // 500 is above the mean field's maximum of 100, so the value is clamped and the label's
      // tooltip carries the error.
      mju.setText("500");
      assertEquals(100, panel.getNormalMju().getValue());
      assertEquals(error, panel.getNormalMju().getLabel().getToolTipText());
      mju.setText("50.5");
      assertEquals(50.5, panel.getNormalMju().getValue());
      // An accepted value clears the error tooltip again.
      assertEquals("", panel.getNormalMju().getLabel().getToolTipText());
      mju.setText("5x");
      // Text that is not a number is refused, so the field keeps its last text.
      assertEquals("50.5", mju.getText());

      ((Text) panel.getPoissonLambda().getControl()).setText("0");
      // Lambda's minimum is 1, so 0 is raised to it.
      assertEquals(1, panel.getPoissonLambda().getValue());
      assertEquals(error, panel.getPoissonLambda().getLabel().getToolTipText());
   }

   @Test
   void uniformEndBelowTheStartIsFlaggedAndRaised()
   {
      ((Text) panel.getUniformEnd().getControl()).setText("50");
      ((Text) panel.getUniformStart().getControl()).setText("20");
      assertEquals(20, panel.getUniformStart().getValue());
      ((Text) panel.getUniformEnd().getControl()).setText("5");
      // The start bounds the end from below, so 5 is raised to 20.
      assertEquals(20, panel.getUniformEnd().getValue());
      assertEquals(Simulation_Modeling_Messages.ERROR_VALUE_OUTSIDE_OF_RANGE + " "
            + Simulation_Modeling_Messages.ERROR_TRAY_OTHER_TIME_UNIT, panel.getUniformEnd()
            .getLabel().getToolTipText());
   }

   @Test
   void uniformEndKeepsItsMaximumWhenTheStartIsEdited()
   {
      ((Text) panel.getUniformEnd().getControl()).setText("800");
      ((Text) panel.getUniformStart().getControl()).setText("20");
      // Editing the start leaves the end's upper bound alone, so an end of 800 is kept.
      assertEquals(800, panel.getUniformEnd().getValue());
   }

   @Test
   void aNewPanelShowsTheDetailsOfItsSelection()
   {
      // A new panel starts on the unlimited choice, with the empty details panel on top.
      assertEquals(Simulation_Modeling_Messages.UNLIMITED_DISTRIBUTION, panel.getSelectedDistribution());
      assertSame(panel.emptyDetailsPanel, topPanel());
   }

   @Test
   void previewsGetTheirBackgroundBackWhenReenabled()
   {
      panel.setEnabled(false);
      assertFalse(panel.getPoissonLambda().getControl().getEnabled());
      // While disabled, the preview canvases take the button colour. Enabling restores the list
      // background on all three canvases, including the two previews not on show.
      assertEquals(ColorConstants.button, panel.normalCanvas.getBackground());
      panel.setEnabled(true);
      assertTrue(panel.getPoissonLambda().getControl().getEnabled());
      assertEquals(ColorConstants.listBackground, panel.normalCanvas.getBackground());
      assertEquals(ColorConstants.listBackground, panel.poissonCanvas.getBackground());
      assertEquals(ColorConstants.listBackground, panel.uniformCanvas.getBackground());
   }
}
