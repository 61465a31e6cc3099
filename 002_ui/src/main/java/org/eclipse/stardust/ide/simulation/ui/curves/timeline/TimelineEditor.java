package org.eclipse.stardust.ide.simulation.ui.curves.timeline;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.stardust.ide.simulation.ui.curves.data.DataProviderForDiscreteArray;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Configuration;
import org.eclipse.stardust.ide.simulation.ui.curves.drawing.Drawing;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.DiscreteCurveLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.GuaranteeVisibility;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.WrapperLayer;
import org.eclipse.stardust.ide.simulation.ui.curves.layers.XAxisLayer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows a step curve over time from a start date. A point (x, y) holds y from the point before it
 * (or from 0) up to x; in calendars x counts days from 1, the start date.
 */
public class TimelineEditor extends Canvas
{
   private final Date startDate;

   private final WrapperLayer curve = new WrapperLayer();

   private Coord2D[] curveData;

   public TimelineEditor(Composite parent, int style, Date startDate, Coord2D[] curveData)
   {
      super(parent, style);
      this.startDate = startDate;
      Drawing drawing = new Drawing(Configuration.createDefault());
      drawing.addLayer(curve);
      drawing.addLayer(new XAxisLayer(DateFormat.getDateInstance().format(startDate), null,
            20, 60, 5, "0", true)); //$NON-NLS-1$
      drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 0)));
      drawing.addLayer(new GuaranteeVisibility(new Coord2D(0, 1)));
      addPaintListener(drawing);
      setCurveData(curveData);
   }

   public Date getStartDate()
   {
      return startDate;
   }

   public Coord2D[] getCurveData()
   {
      return curveData.clone();
   }

   public void setCurveData(Coord2D[] curveData)
   {
      this.curveData = curveData.clone();
      // each value is drawn from the x before it
      Coord2D[] steps = new Coord2D[curveData.length + 1];
      for (int i = 0; i < curveData.length; i++)
      {
         steps[i] = new Coord2D(i == 0 ? 0 : curveData[i - 1].getX(), curveData[i].getY());
      }
      steps[curveData.length] = curveData[curveData.length - 1];
      curve.setDelegate(new DiscreteCurveLayer(new DataProviderForDiscreteArray(steps)));
      redraw();
   }
}
