/*
 * Lets the user pick a distribution type from a read-only combo and edit its parameters, with a
 * live plot of the curve next to the fields. A stack composite holds one details panel per combo
 * entry. The combo index, setConfiguration or a parameter field's modify listener decides which
 * panel is on top. Each parameter edit rebuilds only the curve layer inside that panel's
 * WrapperLayer and redraws the canvas, so each Drawing is built once. getConfiguration reads the
 * widgets into a new object made by the DistributionFactory, which must be supplied through
 * setDistributionFactory first; setConfiguration pushes such an object back into the widgets.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.gui;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProviderForDiscreteArray;
import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProviderForDoubleFunction;
import org.eclipse.stardust.ide.simulation.ui.curves.data.DynamicRange;
import org.eclipse.stardust.ide.simulation.ui.curves.data.PositiveRange;
import org.eclipse.stardust.ide.simulation.ui.curves.data.Range;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Configuration;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.functions.NormalDistribution;
import org.eclipse.stardust.ide.simulation.ui.curves.functions.PoissonDistribution;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.ChartCurveLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.DefaultDynamicAxisLabeling;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.DiscreteCurveLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.DottedCurveLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.GuaranteeVisibility;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.PCentLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.StrokedCurveLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.WrapperLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.XAxisLayer;
import org.eclipse.stardust.ide.simulation.ui.distributions.DistributionFactory;
import org.eclipse.stardust.ide.simulation.ui.distributions.IDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.NormalDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.PoissonDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.UniformDistributionConfiguration;
import org.eclipse.stardust.ide.simulation.ui.distributions.utils.AdjustableDoubleRange;
import org.eclipse.stardust.modeling.common.ui.jface.utils.FormBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A composite whose own two-column grid holds the type label and combo, a separator, and the
 * stacked details panels. All child widgets are created in the constructor, in an order explained
 * there.
 */
public class EmbeddedDistributionPanel extends Composite
{
   /**
    * Items in order are unlimited, normal, Poisson and uniform. selectDistribution relies on
    * indices 1, 2 and 3 for the last three; index 0 and any other index show the empty panel.
    */
   Combo distributionCombo;

   /**
    * Holds the four details panels; only the one last passed to setTopControl is visible.
    */
   StackLayoutComposite detailsStackBox;

   // There will be one panel per each distribution
   Composite emptyDetailsPanel;

   /**
    * Its modify listener redraws the normal curve from this value together with normalSigmaSqr.
    */
   AdapterForDoubleWidget normalMju;

   /**
    * When this slider button carries a range, setChildrenEnabled keeps normalMju's text control
    * disabled, and getConfiguration copies the range into the configuration.
    */
   AdapterForSliderButton normalMjuSlider;

   AdapterForDoubleWidget normalSigmaSqr;

   AdapterForSliderButton normalSigmaSqrSlider;

   /**
    * Created in buildNormalPanel; it receives its Drawing as paint listener in initDrawings.
    */
   Canvas normalCanvas;

   /**
    * Stays in the normal Drawing for its whole life; selectNormalDistribution replaces its
    * delegate on each change. It is null until initDrawings runs.
    */
   WrapperLayer normalCurve;

   Composite normalPanel;

   /**
    * Integer adapter whose modify listener redraws the Poisson curve.
    */
   AdapterForIntegerWidget poissonLambda;

   AdapterForSliderButton poissonLambdaSlider;

   Canvas poissonCanvas;

   WrapperLayer poissonCurve;

   Composite poissonPanel;

   /**
    * Start and end bound each other through their modify listeners; see buildUniformPanel.
    */
   AdapterForIntegerWidget uniformStart;

   AdapterForSliderButton uniformStartSlider;

   AdapterForIntegerWidget uniformEnd;

   AdapterForSliderButton uniformEndSlider;

   Canvas uniformCanvas;

   WrapperLayer uniformCurve;

   Composite uniformPanel;

   /**
    * Null until setDistributionFactory is called. getConfiguration dereferences it whenever the
    * selected name maps to one of the three known type ids.
    */
   DistributionFactory factory;

   /**
    * Holds the last object passed to setConfiguration. getConfiguration does not return it; it
    * builds a new object from the widgets instead.
    */
   IDistributionConfiguration configuration;

   /**
    * Builds the widgets, then the drawings, then the default values, and this order matters.
    * initDrawings registers paint listeners on the canvases that the build methods create. The
    * default values fire modify listeners that call setDelegate on the curve wrappers created by
    * initDrawings. Running either step earlier would hit a null field.
    */
   public EmbeddedDistributionPanel(Composite parent, int style)
   {
      super(parent, style);

      // main controls
      {
         Label distributionLabel = FormBuilder.createLabel(this,
               Simulation_Modeling_Messages.DISTRIBUTION_TYPE);
         distributionCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
         distributionCombo.setItems(new String[] {
               Simulation_Modeling_Messages.UNLIMITED_DISTRIBUTION,
               Simulation_Modeling_Messages.NORMAL_DISTRIBUTION,
               Simulation_Modeling_Messages.POISSON_DISTRIBUTION,
               Simulation_Modeling_Messages.UNIFORM_DISTRIBUTION});
         // Index 0 is the unlimited entry, so the widget starts with the empty details panel;
         // initDefaultValues restores it after its listeners have shown other panels.
         distributionCombo.select(0);
         // Every user choice maps the index straight to a details panel and a redrawn curve.
         distributionCombo.addSelectionListener(new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent e)
            {
               selectDistribution(distributionCombo.getSelectionIndex());
            }
         });

         Control hr0 = FormBuilder.createHorizontalSeparator(this, 1);

         detailsStackBox = new StackLayoutComposite(this, SWT.NONE);

         // Each build method assigns its adapter fields and canvas as a side effect, so all four
         // panels must exist before initDrawings uses the canvases.
         emptyDetailsPanel = buildEmptyPanel(detailsStackBox);
         normalPanel = buildNormalPanel(detailsStackBox);
         poissonPanel = buildPoissonPanel(detailsStackBox);
         uniformPanel = buildUniformPanel(detailsStackBox);

         // layout
         GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
               true).applyTo(this);
         // Two columns: label and combo on the first row, then the separator and the stack each
         // spanning both columns. Only the stack grabs vertical space.
         GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 5).numColumns(2)
               .applyTo(this);
         GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.CENTER).grab(false,
               false).applyTo(distributionLabel);
         GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(true,
               false).applyTo(distributionCombo);
         GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
               false).span(2, 1).applyTo(hr0);
         GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
               true).span(2, 1).applyTo(detailsStackBox);
      }

      initDrawings();

      initDefaultValues();
   }

   /**
    * Gives each of the three canvases its own Drawing, registered as a paint listener, with a
    * WrapperLayer added first. The select methods can then swap the curve without touching the
    * Drawing. The curves are first set when initDefaultValues fires the modify listeners.
    */
   private void initDrawings()
   {
      // initialize normal distribution drawing
      {
         Drawing drawing = new Drawing(Configuration.createDefault());

         this.normalCurve = new WrapperLayer();

         drawing.addLayer(normalCurve);

         drawing.addLayer(new XAxisLayer("t", null, 10, 100, 10, "####", true));

         drawing.addLayer(new PCentLayer());

         // Next layers show nice "round" points on X and Y axes.
         drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 0)));
         // Unlike the Poisson drawing, which fixes only the origin, the normal and uniform
         // drawings also fix a point on the y axis.
         drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 0.4)));

         this.normalCanvas.addPaintListener(drawing);
         this.normalCanvas.setBackground(ColorConstants.listBackground);
      }

      // initialize poisson distribution drawing
      {
         Drawing drawing = new Drawing(Configuration.createDefault());

         this.poissonCurve = new WrapperLayer();

         drawing.addLayer(this.poissonCurve);

         // Labels come from DefaultDynamicAxisLabeling rather than the fixed numeric arguments
         // given to the normal drawing's axis.
         drawing.addLayer(new XAxisLayer("t", null, new DefaultDynamicAxisLabeling(), true));

         drawing.addLayer(new PCentLayer());

         // Next layers show nice "round" X axis point.
         drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 0)));

         this.poissonCanvas.addPaintListener(drawing);
         this.poissonCanvas.setBackground(ColorConstants.listBackground);
      }

      // initialize uniform distribution drawing
      {
         Drawing drawing = new Drawing(Configuration.createDefault());

         this.uniformCurve = new WrapperLayer();
         drawing.addLayer(this.uniformCurve);

         drawing.addLayer(new PCentLayer());

         drawing.addLayer(new XAxisLayer("", "", 10, 100, 0, null, false));

         // Next layers show nice "round" X axis point.
         drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 0)));
         // A height of 1.05 leaves room above the plateau at y = 1 that selectUniformDistribution
         // builds.
         drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 1.05)));

         this.uniformCanvas.addPaintListener(drawing);
         this.uniformCanvas.setBackground(ColorConstants.listBackground);
      }
   }

   /**
    * Each setValue fires that field's modify listener, which draws the matching curve and puts its
    * panel on top. With these defaults, the uniform plot starts from the points (0,0), (1,1),
    * (10,0) and (12,0).
    */
   private void initDefaultValues()
   {
      this.normalMju.setValue(10.0);
      this.normalSigmaSqr.setValue(1.0);

      this.poissonLambda.setValue(10.0);

      // Start is set before end. The start listener first bounds end to 1..1500, then the end
      // listener bounds start to 0.1..10.
      this.uniformStart.setValue(1.0);
      this.uniformEnd.setValue(10.0);

      // The modify listeners above put their own panels on top; show the combo's selection.
      selectDistribution(this.distributionCombo.getSelectionIndex());
   }

   /**
    * Shown for the unlimited entry and for any unmatched index. It holds only a blank label, so
    * the stack has a real control to put on top.
    */
   protected Composite buildEmptyPanel(Composite parent)
   {
      Composite mainPanel = new Composite(parent, SWT.NONE);

      new Label(mainPanel, SWT.NONE);

      GridLayoutFactory.fillDefaults().margins(5, 5).spacing(0, 0).numColumns(1).applyTo(
            mainPanel);

      return mainPanel;
   }

   /**
    * Creates the settings column and the canvas, and assigns normalMju, normalSigmaSqr, their
    * slider buttons and normalCanvas as side effects. Both field listeners call
    * selectNormalDistribution, so editing either field redraws from the current pair of values.
    */
   protected Composite buildNormalPanel(Composite parent)
   {
      Composite mainPanel = new Composite(parent, SWT.NONE);

      // normal distribution
      Composite settingsPanel = new Composite(mainPanel, SWT.NONE);
      {
         this.normalMju = new AdapterForDoubleWidget(settingsPanel, SWT.BORDER
               | SWT.RIGHT, Simulation_Modeling_Messages.MJU);
         this.normalMju.configure(1, 1, 100, 1);
         this.normalMju.addModifyListener(new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               selectNormalDistribution();
            }
         });

         this.normalMjuSlider = new AdapterForSliderButton(settingsPanel,
               new AdjustableDoubleRange(Simulation_Modeling_Messages.MJU, 0, 10, 1));
         this.normalMjuSlider.addDependentComponent(this.normalMju.getControl());

         this.normalSigmaSqr = new AdapterForDoubleWidget(settingsPanel, SWT.BORDER
               | SWT.RIGHT, Simulation_Modeling_Messages.SIGMA);
         this.normalSigmaSqr.configure(1, 0.1, 100, 1);
         this.normalSigmaSqr.addModifyListener(new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               selectNormalDistribution();
            }
         });

         this.normalSigmaSqrSlider = new AdapterForSliderButton(settingsPanel,
               new AdjustableDoubleRange(Simulation_Modeling_Messages.SIGMA, 1, 5, 1));
         this.normalSigmaSqrSlider.addDependentComponent(this.normalSigmaSqr.getControl());
      }

      this.normalCanvas = new Canvas(mainPanel, SWT.BORDER);

      // main container
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
            false).applyTo(mainPanel);
      // Settings sit on the left at their natural width; the canvas on the right takes all spare
      // space.
      GridLayoutFactory.fillDefaults().margins(0, 0).spacing(15, 5).numColumns(2)
            .applyTo(mainPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(false,
            false).applyTo(settingsPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
            true).applyTo(this.normalCanvas);

      // contents
      GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).spacing(5, 5)
            .applyTo(settingsPanel);
      // Each parameter row has three cells: the label with a 120 px hint, the field at 150 px, and
      // a 22 by 20 slider button.
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(120, SWT.DEFAULT).applyTo(this.normalMju.getLabel());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(150, SWT.DEFAULT).applyTo(this.normalMju.getControl());
      GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false,
            false).hint(22, 20).applyTo(this.normalMjuSlider.getControl());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(120, SWT.DEFAULT).applyTo(this.normalSigmaSqr.getLabel());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(150, SWT.DEFAULT).applyTo(this.normalSigmaSqr.getControl());
      GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false,
            false).hint(22, 20).applyTo(this.normalSigmaSqrSlider.getControl());

      return mainPanel;
   }

   /**
    * Same structure as the normal panel, but with a single parameter row. Lambda uses an integer
    * adapter, and its label gets a 200 px width hint instead of 120.
    */
   protected Composite buildPoissonPanel(Composite parent)
   {
      Composite mainPanel = new Composite(parent, SWT.NONE);

      Composite settingsPanel = new Composite(mainPanel, SWT.NONE);
      {
         this.poissonLambda = new AdapterForIntegerWidget(settingsPanel, SWT.BORDER
               | SWT.RIGHT, Simulation_Modeling_Messages.LAMBDA);
         this.poissonLambda.configure(1.0, 100.0, 1.0);
         this.poissonLambda.addModifyListener(new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               selectPoissonDistribution();
            }
         });

         this.poissonLambdaSlider = new AdapterForSliderButton(settingsPanel,
               new AdjustableDoubleRange(Simulation_Modeling_Messages.LAMBDA, 1, 10, 1));
         this.poissonLambdaSlider.addDependentComponent(this.poissonLambda.getControl());
      }

      // poisson canvas
      this.poissonCanvas = new Canvas(mainPanel, SWT.BORDER);

      // main container
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
            false).applyTo(mainPanel);
      GridLayoutFactory.fillDefaults().margins(0, 0).spacing(15, 5).numColumns(2)
            .applyTo(mainPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(false,
            false).applyTo(settingsPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
            true).applyTo(this.poissonCanvas);

      // poisson
      GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).spacing(5, 5)
            .applyTo(settingsPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(200, SWT.DEFAULT).applyTo(this.poissonLambda.getLabel());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(150, SWT.DEFAULT).applyTo(this.poissonLambda.getControl());
      GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false,
            false).hint(22, 20).applyTo(this.poissonLambdaSlider.getControl());

      return mainPanel;
   }

   /**
    * The start and end listeners bound each other. Editing start sets end's bounds to start..1500,
    * and editing end sets start's bounds to 0.1..end. For example, start 5 and end 40 leave start
    * within 0.1..40 and end within 5..1500.
    */
   protected Composite buildUniformPanel(Composite parent)
   {
      Composite mainPanel = new Composite(parent, SWT.NONE);

      Composite settingsPanel = new Composite(mainPanel, SWT.NONE);
      {
         this.uniformStart = new AdapterForIntegerWidget(settingsPanel, SWT.BORDER
               | SWT.RIGHT, Simulation_Modeling_Messages.MAX_TRAVERSAL_COUNT_MIN);
         // These initial start bounds of 1..500 are replaced by 0.1..end as soon as the end field
         // changes.
         this.uniformStart.configure(1.0, 500.0, 1.0);
         this.uniformStart.addModifyListener(new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               // notify others
               uniformEnd.reconfigure(uniformStart.getValue(), 1500.0);

               selectUniformDistribution();
            }
         });

         // The slider label joins the general traversal-count message and the minimum message with
         // a space.
         this.uniformStartSlider = new AdapterForSliderButton(settingsPanel,
               new AdjustableDoubleRange(Simulation_Modeling_Messages.MAX_TRAVERSAL_COUNT
                     + " "
                     + Simulation_Modeling_Messages.MAX_TRAVERSAL_COUNT_MIN, 0, 10, 1));
         this.uniformStartSlider.addDependentComponent(this.uniformStart.getControl());

         this.uniformEnd = new AdapterForIntegerWidget(settingsPanel, SWT.BORDER
               | SWT.RIGHT, Simulation_Modeling_Messages.MAX_TRAVERSAL_COUNT_MAX);
         this.uniformEnd.configure(1.0, 1500.0, 1.0);
         this.uniformEnd.addModifyListener(new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               // notify others
               uniformStart.reconfigure(0.1, uniformEnd.getValue());

               selectUniformDistribution();
            }
         });

         this.uniformEndSlider = new AdapterForSliderButton(settingsPanel,
               new AdjustableDoubleRange(Simulation_Modeling_Messages.MAX_TRAVERSAL_COUNT
                     + " "
                     + Simulation_Modeling_Messages.MAX_TRAVERSAL_COUNT_MAX, 0, 10, 1));
         this.uniformEndSlider.addDependentComponent(this.uniformEnd.getControl());
      }

      uniformCanvas = new Canvas(mainPanel, SWT.BORDER);

      // main container
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
            false).applyTo(mainPanel);
      GridLayoutFactory.fillDefaults().margins(0, 0).spacing(15, 5).numColumns(2)
            .applyTo(mainPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(false,
            false).applyTo(settingsPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,
            true).applyTo(this.uniformCanvas);

      // contents
      GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).spacing(5, 5)
            .applyTo(settingsPanel);
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(120, SWT.DEFAULT).applyTo(this.uniformStart.getLabel());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(150, SWT.DEFAULT).applyTo(this.uniformStart.getControl());
      GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false,
            false).hint(22, 20).applyTo(this.uniformStartSlider.getControl());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(120, SWT.DEFAULT).applyTo(this.uniformEnd.getLabel());
      GridDataFactory.fillDefaults().align(GridData.FILL, GridData.CENTER).grab(false,
            false).hint(150, SWT.DEFAULT).applyTo(this.uniformEnd.getControl());
      GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false,
            false).hint(22, 20).applyTo(this.uniformEndSlider.getControl());

      return mainPanel;
   }

   /**
    * Get configuration object for current distribution.
    *
    * @return IDistributionConfiguration for current distribution
    */
   public IDistributionConfiguration getConfiguration()
   {
      // The combo text is turned back into a type id. Ids 1001, 1002 and 1003 are cast to the
      // normal, Poisson and uniform configuration types. A null id, or any other id, leads to the
      // null return at the end.
      String distributionId = DistributionFactory
            .getDistributionIdByName(getSelectedDistribution());
      if (distributionId != null)
      {
         if (distributionId.equals("1001"))
         {
            // Each call makes a new object from the factory and fills it from the widgets. Later
            // edits to the returned object do not reach the widgets.
            NormalDistributionConfiguration distribution = (NormalDistributionConfiguration) factory
                  .create(distributionId);

            distribution.getMju().setValue(getNormalMju().getValue());
            // The slider range is copied along with the value. A null range is the case in which
            // setChildrenEnabled leaves the text field editable.
            distribution.getMju().setRange(getNormalMjuSlider().getSliderRange());

            distribution.getSigmaSqr().setValue(getNormalSigmaSqr().getValue());
            distribution.getSigmaSqr().setRange(getNormalSigmaSqrSlider().getSliderRange());

            return distribution;
         }
         if (distributionId.equals("1002"))
         {
            PoissonDistributionConfiguration distribution = (PoissonDistributionConfiguration) factory
                  .create(distributionId);

            distribution.getLambda().setValue(getPoissonLambda().getValue());
            distribution.getLambda().setRange(getPoissonLambdaSlider().getSliderRange());

            return distribution;
         }
         if (distributionId.equals("1003"))
         {
            UniformDistributionConfiguration distribution = (UniformDistributionConfiguration) factory
                  .create(distributionId);

            // The start and end values are taken as they stand. Their mutual bounds come only from
            // the reconfigure calls in the listeners.
            distribution.getStartPoint().setValue(getUniformStart().getValue());
            distribution.getStartPoint().setRange(getUniformStartSlider().getSliderRange());

            distribution.getEndPoint().setValue(getUniformEnd().getValue());
            distribution.getEndPoint().setRange(getUniformEndSlider().getSliderRange());

            return distribution;
         }
      }
      return null;
   }

   /**
    * For a known id, this sets the combo text, the field values and the slider ranges, with each
    * setValue firing its listener, then shows the panel for that type explicitly. An unknown id
    * throws a RuntimeException after the object has been stored and the combo text changed. Null
    * shows the empty panel without changing the combo selection.
    */
   public void setConfiguration(IDistributionConfiguration configuration)
   {
      this.configuration = configuration;
      if (configuration != null)
      {
         String distributionTypeId = configuration.getDistributionTypeId();
         distributionCombo.setText(DistributionFactory.getDistributionNameById(distributionTypeId));
         if (distributionTypeId.equals("1001"))
         {
            NormalDistributionConfiguration theDistribution = (NormalDistributionConfiguration) configuration;
            getNormalMju().setValue(theDistribution.getMju().getValue());
            getNormalMjuSlider().setSliderRange(theDistribution.getMju().getRange());
            getNormalSigmaSqr().setValue(theDistribution.getSigmaSqr().getValue());
            getNormalSigmaSqrSlider().setSliderRange(theDistribution.getSigmaSqr().getRange());

            selectNormalDistribution();
         }
         else if (distributionTypeId.equals("1002"))
         {
            PoissonDistributionConfiguration theDistribution = (PoissonDistributionConfiguration) configuration;
            getPoissonLambda().setValue(theDistribution.getLambda().getValue());
            getPoissonLambdaSlider().setSliderRange(theDistribution.getLambda().getRange());

            selectPoissonDistribution();
         }
         else if (distributionTypeId.equals("1003"))
         {
            UniformDistributionConfiguration theDistribution = (UniformDistributionConfiguration) configuration;
            // the start is checked against the end it is loaded with
            getUniformStart().reconfigure(0.1, theDistribution.getEndPoint().getValue());
            getUniformStart().setValue(theDistribution.getStartPoint().getValue());
            getUniformStartSlider().setSliderRange(theDistribution.getStartPoint().getRange());
            // Setting end fires its listener, which bounds start to 0.1..end once more before the
            // explicit redraw below.
            getUniformEnd().setValue(theDistribution.getEndPoint().getValue());
            getUniformEndSlider().setSliderRange(theDistribution.getEndPoint().getRange());

            selectUniformDistribution();
         }
         else
         {
            throw new RuntimeException("Unsupported distribution type id <"
                  + distributionTypeId + ">");
         }
      }
      else
      {
         selectDistribution(-1);
      }
      // Lays out the stack so that the panel now on top is sized.
      this.detailsStackBox.layout();
   }

   public DistributionFactory getDistributionFactory()
   {
      return factory;
   }

   public void setDistributionFactory(DistributionFactory factory)
   {
      this.factory = factory;
   }

   /**
    * Index 1, 2 or 3 draws that distribution and shows its panel; every other index, including -1
    * from setConfiguration(null), shows the empty panel.
    */
   public void selectDistribution(int n)
   {
      switch (n)
      {
      case 1:
         // very specific drawing changes for Normal distribution
         selectNormalDistribution();
         break;
      case 2:
         // very specific drawing changes for Poisson distribution
         selectPoissonDistribution();
         break;
      case 3:
         // very specific drawing changes for Uniform distribution
         selectUniformDistribution();
         break;
      default:
         this.detailsStackBox.setTopControl(this.emptyDetailsPanel);
         break;
      }

      // refresh the panel
      this.layout();
   }

   /**
    * It both puts the normal panel on top and rebuilds the curve. Calling it from a field listener
    * therefore shows this panel whatever the combo currently says.
    */
   public void selectNormalDistribution()
   {
      this.detailsStackBox.setTopControl(this.normalPanel);

      double mju = this.normalMju.getValue();
      double sigmaSqr = this.normalSigmaSqr.getValue();

      DataProviderForDoubleFunction.Function f = new NormalDistribution(mju, sigmaSqr);

      // The range is built from the function, a step of 0.01, a cutoff of one thousandth of f at
      // the mean, and the mean itself, then wrapped in PositiveRange. For mju 10, the cutoff is
      // 0.001 * f(10).
      Range range = new PositiveRange(new DynamicRange(f, 0.01, 0.001 * f.f(mju), mju));

      // The new stroked layer goes into the wrapper the Drawing already holds, so no paint
      // listener needs to change.
      this.normalCurve.setDelegate(new StrokedCurveLayer(new DataProviderForDoubleFunction(
            range, f), 0));

      // The canvas is repainted with the new delegate, and the whole panel is repainted as well.
      this.normalCanvas.redraw();
      this.redraw();
   }

   public void selectPoissonDistribution()
   {
      this.detailsStackBox.setTopControl(this.poissonPanel);

      double lambda = this.poissonLambda.getValue();

      DataProviderForDoubleFunction.Function f = new PoissonDistribution(lambda);

      // Uses a step of 1.0 rather than the 0.01 used for the normal curve, and has no
      // PositiveRange wrapper. For lambda 10, the cutoff is 0.001 * f(10).
      Range range = new DynamicRange(f, 1.0, 0.001 * f.f(lambda), lambda);

      // Drawn as a chart layer, not as the stroked line used for the normal curve.
      this.poissonCurve.setDelegate(new ChartCurveLayer(new DataProviderForDoubleFunction(
            range, f), 0, 30));

      this.poissonCanvas.redraw();
      this.redraw();
   }

   public void selectUniformDistribution()
   {
      this.detailsStackBox.setTopControl(this.uniformPanel);
      double start = this.uniformStart.getValue();
      double end = this.uniformEnd.getValue();
      // The trailing flat segment runs 20% past end, truncated to a whole number. End 10 gives 12,
      // and end 7 gives 8, from 8.4.
      double endend = (int) (end * 1.2);

      // Four points: up from the origin to height 1 at start, down to 0 at end, then flat to
      // endend. The plot comes from these points alone, not from a density function.
      Coord2D[] data = new Coord2D[] {new Coord2D(0, 0), new Coord2D(start, 1), new Coord2D(
            end, 0), new Coord2D(endend, 0)};

      // The discrete array layer is wrapped in a dotted layer, and this pair replaces the
      // wrapper's previous delegate.
      this.uniformCurve.setDelegate(new DottedCurveLayer(
            new DiscreteCurveLayer(new DataProviderForDiscreteArray(data))));

      this.uniformCanvas.redraw();
      this.redraw();
   }

   /**
    * Only the child widgets listed in setChildrenEnabled change. super.setEnabled is not called,
    * and the type combo is left as it is.
    */
   @Override
   public void setEnabled(boolean enabled)
   {
      setChildrenEnabled(enabled);
   }

   private void setChildrenEnabled(boolean enabled)
   {
      // A text field is enabled only when the panel is enabled and its slider has no range. A
      // parameter that has a range is therefore edited through its slider button alone.
      getNormalMju().getControl().setEnabled(
            enabled && getNormalMjuSlider().getSliderRange() == null);
      getNormalMjuSlider().getControl().setEnabled(enabled);

      getNormalSigmaSqr().getControl().setEnabled(
            enabled && getNormalSigmaSqrSlider().getSliderRange() == null);
      getNormalSigmaSqrSlider().getControl().setEnabled(enabled);

      // A disabled canvas switches to the button background colour, and an enabled one switches
      // back to the list background.
      this.normalCanvas.setBackground(enabled ? ColorConstants.listBackground : ColorConstants.button);

      getPoissonLambda().getControl().setEnabled(
            enabled && getPoissonLambdaSlider().getSliderRange() == null);
      getPoissonLambdaSlider().getControl().setEnabled(enabled);

      this.poissonCanvas.setBackground(enabled ? ColorConstants.listBackground : ColorConstants.button);

      getUniformStart().getControl().setEnabled(
            enabled && getUniformStartSlider().getSliderRange() == null);
      getUniformStartSlider().getControl().setEnabled(enabled);

      getUniformEnd().getControl().setEnabled(
            enabled && getUniformEndSlider().getSliderRange() == null);
      getUniformEndSlider().getControl().setEnabled(enabled);

      this.uniformCanvas.setBackground(enabled ? ColorConstants.listBackground : ColorConstants.button);
   }

   /**
    * Returns the text of the current combo item, which getConfiguration maps to a type id. With no
    * selection the index is -1, which Combo.getItem rejects.
    */
   public String getSelectedDistribution()
   {
      return distributionCombo.getItem(distributionCombo.getSelectionIndex());
   }

   /**
    * Selects by item text, then shows the panel for whatever index the combo ends up with.
    */
   public void setSelectedDistribution(String text)
   {
      distributionCombo.setText(text);
      selectDistribution(distributionCombo.getSelectionIndex());
   }

   /**
    * The getters hand out the same adapter objects that the listeners and select methods read, so
    * values set through them trigger the same redraws.
    */
   public AdapterForDoubleWidget getNormalMju()
   {
      return normalMju;
   }

   public AdapterForSliderButton getNormalMjuSlider()
   {
      return normalMjuSlider;
   }

   public AdapterForDoubleWidget getNormalSigmaSqr()
   {
      return normalSigmaSqr;
   }

   public AdapterForSliderButton getNormalSigmaSqrSlider()
   {
      return normalSigmaSqrSlider;
   }

   public AdapterForIntegerWidget getPoissonLambda()
   {
      return poissonLambda;
   }

   public AdapterForSliderButton getPoissonLambdaSlider()
   {
      return poissonLambdaSlider;
   }

   public AdapterForIntegerWidget getUniformStart()
   {
      return uniformStart;
   }

   public AdapterForSliderButton getUniformStartSlider()
   {
      return uniformStartSlider;
   }

   public AdapterForIntegerWidget getUniformEnd()
   {
      return uniformEnd;
   }

   public AdapterForSliderButton getUniformEndSlider()
   {
      return uniformEndSlider;
   }
}
