/*
 * Combines several step-shaped curves, each a list of TimestampValue points, into one curve over a
 * common x range set by the first curve. The constructor and addMultiplier copy each curve, pad it
 * to its stated length, repeat it up to that base length, then file every point in a sorted map by
 * x, tagged with the curve's index. merge and add walk x in ascending order, hold each curve's
 * latest value and combine the values by product or by sum. Both finish with normalize and leave
 * the stored points unchanged, so either may be called more than once.
 */
package org.eclipse.stardust.ide.simulation.ui.propertypages.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.stardust.ide.simulation.ui.timeutils.TimestampValue;

/**
 * Adds curves that are of the same length or are a multiple of one common base length
 * (given by a constructor parameter). Curves that are lower than the base length are
 * repeated.
 * 
 * TODO document usage
 * 
 */
public class CurveMerger
{

   /**
    * Sorted by x so merge and add visit points in ascending order; each list holds the points of
    * all curves that share that x.
    */
   private SortedMap/* <Long, List<Point>> */mergedPoints = new TreeMap();

   /**
    * Length of the first curve; later curves must be no longer, and shorter ones are repeated to
    * fill it.
    */
   private long baseLength;

   /**
    * Index given to the next added curve, used to tell curves apart when values are held and
    * combined.
    */
   private int curveCount = 0;

   public CurveMerger(List mainCurve, long xLength)
   {
      // Must be set before addCurve, which compares every curve's length against it.
      this.baseLength = xLength;
      addCurve(mainCurve, xLength);
   }

   private void addCurve(List points, long xLength)
   {
      // Copies the list so the padding point below is not added to the caller's list; an empty
      // list fails on the next line with an index error.
      points = new ArrayList(points);
      // resize to xLength
      TimestampValue lastPoint = (TimestampValue) points.get(points.size() - 1);
      // A curve that ends before xLength gets a final point at xLength holding its last value,
      // e.g. last point (7, 2.0) with xLength 10 adds (10, 2.0).
      if (lastPoint.getTime() < xLength)
      {
         TimestampValue newPoint = new TimestampValue(xLength, lastPoint.getValue());
         points.add(newPoint);
      }
      // extend to baseLength
      if (xLength > baseLength)
      {
         throw new RuntimeException(
               "Multipliers that are longer than baselength are not supported ("
                     + xLength + ">" + baseLength + ")");
      }
      else if (xLength < baseLength)
      {
         points = extendToBaseLength(points, xLength);
      }
      for (Iterator iter = points.iterator(); iter.hasNext();)
      {
         TimestampValue coord = (TimestampValue) iter.next();
         Point point = new Point(coord.getTime(), coord.getValue(), curveCount);
         addPoint(point);
      }
      curveCount++;
   }

   private List extendToBaseLength(List points, long xLength)
   {
      List result = new LinkedList();
      for (;;)
      {
         // Cycles through the points, shifting each full pass by xLength: times 0, 5, 10 with
         // xLength 10 and baseLength 25 yield 0, 5, 10, 10, 15, 20, 20, stopping at 25 because
         // copies at or past baseLength are dropped.
         TimestampValue pointToCopy = (TimestampValue) points.get(result.size()
               % points.size());
         long newX = pointToCopy.getTime()
               + (((long) result.size() / points.size()) * xLength);
         if (newX >= baseLength)
         {
            break;
         }
         TimestampValue point = new TimestampValue(newX, pointToCopy.getValue());
         result.add(point);
      }
      return result;
   }

   public void addMultiplier(List points, long xLength)
   {
      addCurve(points, xLength);
   }

   private void addPoint(Point point)
   {
      Long key = new Long(point.getX());
      if (mergedPoints.containsKey(key))
      {
         List pointList = (List) mergedPoints.get(key);
         pointList.add(point);
      }
      else
      {
         List pointList = new LinkedList();
         pointList.add(point);
         mergedPoints.put(key, pointList);
      }
   }

   public List merge()
   {
      List result = new LinkedList();
      List lastPoints = new LinkedList();
      for (Iterator iter = mergedPoints.entrySet().iterator(); iter.hasNext();)
      {
         Map.Entry entry = (Map.Entry) iter.next();
         Long x = (Long) entry.getKey();
         List pointList = (List) entry.getValue();
         // lastPoints carries each curve's latest point from one x to the next, so a curve with no
         // point here still contributes its held value.
         TimestampValue mergedPoint = mergeOne(lastPoints, x, pointList);
         result.add(mergedPoint);
      }
      result = normalize(result);
      return result;
   }

   private TimestampValue mergeOne(List lastPoints, long x, List currentPoints)
   {
      // Keyed by curve index, so only one point per curve survives at each x; of two points from
      // one curve at the same x, such as the end of one repeat and the start of the next, the
      // later in the list wins.
      Map mergedPoints = new HashMap();
      for (Iterator iterator = lastPoints.iterator(); iterator.hasNext();)
      {
         Point point = (Point) iterator.next();
         mergedPoints.put(new Integer(point.getCurveId()), point);
      }
      for (Iterator iterator = currentPoints.iterator(); iterator.hasNext();)
      {
         Point point = (Point) iterator.next();
         // re-put, overwrite point with same curve id
         mergedPoints.put(new Integer(point.getCurveId()), point);
      }
      lastPoints.clear();
      lastPoints.addAll(mergedPoints.values());
      // Curves with no point yet at or before x are absent and leave the product unchanged; curve
      // 0 holding 2.0 and curve 1 holding 0.5 give 1.0.
      double y = 1;
      for (Iterator iterator = mergedPoints.values().iterator(); iterator.hasNext();)
      {
         Point point = (Point) iterator.next();
         y *= point.getY();
      }
      return new TimestampValue(x, y);
   }

   public List add()
   {
      List result = new LinkedList();
      List lastPoints = new LinkedList();
      for (Iterator iter = mergedPoints.entrySet().iterator(); iter.hasNext();)
      {
         Map.Entry entry = (Map.Entry) iter.next();
         Long x = (Long) entry.getKey();
         List pointList = (List) entry.getValue();
         TimestampValue mergedPoint = addOne(lastPoints, x, pointList);
         result.add(mergedPoint);
      }
      result = normalize(result);
      return result;
   }

   private TimestampValue addOne(List lastPoints, long x, List currentPoints)
   {
      Map mergedPoints = new HashMap();
      for (Iterator iterator = lastPoints.iterator(); iterator.hasNext();)
      {
         Point point = (Point) iterator.next();
         mergedPoints.put(new Integer(point.getCurveId()), point);
      }
      for (Iterator iterator = currentPoints.iterator(); iterator.hasNext();)
      {
         Point point = (Point) iterator.next();
         // re-put, overwrite point with same curve id
         mergedPoints.put(new Integer(point.getCurveId()), point);
      }
      lastPoints.clear();
      lastPoints.addAll(mergedPoints.values());
      // Same holding as mergeOne, but values are summed, so 2.0 and 0.5 give 2.5.
      double y = 0;
      for (Iterator iterator = mergedPoints.values().iterator(); iterator.hasNext();)
      {
         Point point = (Point) iterator.next();
         y += point.getY();
      }
      return new TimestampValue(x, y);
   }

   private List normalize(List points)
   {
      TimestampValue lastPoint = null;
      List result = new LinkedList();
      for (Iterator iterator = points.iterator(); iterator.hasNext();)
      {
         TimestampValue point = (TimestampValue) iterator.next();
         if (lastPoint == null)
         {
            result.add(point);
            lastPoint = point;
            continue;
         }
         // Keeps a point only when its value differs exactly from the last kept one: values 1, 1,
         // 2, 2, 1 at x 0, 5, 10, 15, 20 reduce to (0, 1), (10, 2), (20, 1).
         if (lastPoint.getValue() != point.getValue())
         {
            result.add(point);
            lastPoint = point;
         }
      }
      return result;
   }

   private String getAsCsv(List points)
   {
      StringBuffer sb = new StringBuffer();
      for (Iterator iterator = points.iterator(); iterator.hasNext();)
      {
         TimestampValue point = (TimestampValue) iterator.next();
         // Writes one "time,value" line per point.
         sb.append(point.getTime() + "," + point.getValue() + "\n");
      }
      return sb.toString();
   }

}
