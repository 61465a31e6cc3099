package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2D;
import org.eclipse.stardust.ide.simulation.ui.curves.geometry.Coord2DList;
import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampValue;

/**
 * Helper methods.
 */
public class CurveUtils
{

   /**
    * Mapping between coordinate representations. Standard purpose, but can be useful in
    * case of weired object configurations.
    * 
    * @param unit
    *           value that all time values are divided by
    * @param availabilityList
    *           to convert
    * @return converted coordinates
    */
   static public Coord2D[] toCurve(double unit, List availabilityList)
   {
      // Pairs each time with the value of the point before it, so n points give n-1 coordinates.
      // (0,5), (10,7), (20,0) with unit 10 give (1,5), (2,7); fewer than two points give an empty
      // array.
      TimestampValue[] source = (TimestampValue[]) availabilityList.toArray(new TimestampValue[availabilityList.size()]);
      Coord2DList result = new Coord2DList();
      for (int i = 1; i < source.length; i++)// actually missing first point
      {
         result.add(new Coord2D(source[i].getTime() / unit, source[i - 1].getValue()));
      }
      return result.toArray();
   }

   /**
    * Mapping between coordinate representations. Standard purpose, but can be useful in
    * case of weired object configurations.
    * 
    * @param unit
    *           value that is taken unchanged into all points
    * @param source
    *           to convert
    * @return converted coordinates
    */
   static public TimestampValue[] fromCurve(long unit, Coord2D[] source)
   {
      // Reverses that pairing: the first value is placed at 0, each later value at the previous x,
      // and the end at the last x with 0. (1,5), (2,7) give (0,5), (1,7), (2,0).
      TimestampValue[] result = new TimestampValue[source.length + 1];

      if(result.length>1){	  
		  result[0] = new TimestampValue(unit, 0.0, source[0].getY());
		  for(int i=1;i<result.length-1;i++)// actually missing first point
		  {
			  result[i] = new TimestampValue(unit,source[i-1].getX(),source[i].getY());
		  }
		  result[result.length-1] = new TimestampValue(unit,source[source.length-1].getX(),0.0);
      }
      else
      {
    	  // An empty source yields a single point at 0 with value 100.0.
    	  result[0] = new TimestampValue(unit,0.0,100.0);
      }
      return result;
   }

   /**
    * Removes all data points which don't fit into the given x-axis interval. If the last
    * point in data is outside the x-axis interval, after omitting all points outside the
    * interval, the x-value of the last point is adjusted to fit onto the end of the
    * interval.
    * 
    * @param min
    *           the lower bound of the x-axis interval
    * @param max
    *           the upper bound of the x-axis interval
    * @param data
    *           the points to adjust
    * @return the adjusted data points
    */
   public static Coord2D[] reduceXAxis(double min, double max, Coord2D[] data)
   {
      Coord2DList correctedData = new Coord2DList();
      // Add all points with x-values inside the interval to the correctedData list
      for (int i = 0; i < data.length - 1; i++)
      {
         // Both bounds are exclusive; the loop never looks at the final element.
         if (min < data[i].getX() && data[i].getX() < max)
         {
            correctedData.add(data[i]);
         }
      }
      // Adjust the last point in data to be the last point inside the interval
      correctedData.add(new Coord2D(max, data[data.length - 1].getY()));
      // The result always ends at max with the last y of data, so data must not be empty.
      return correctedData.toArray();
   }
   
   @SuppressWarnings("unchecked")
   public static long findOverflow(List list, double threshold) {
	   Iterator itr = list.iterator();
	   while (itr.hasNext()) {
		   TimestampValue tv = (TimestampValue) itr.next();
		   if (tv.getValue() > threshold) { 
			   return tv.getTime();
		   }
	   }
	   return -1l;
   }
}
