/*
 * Sorts Timestamp objects by ascending millisecond time; any other object makes the cast throw
 * ClassCastException.
 */
package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.Comparator;

/**
 * Orders timestamps by time.
 */
public class TimestampComparator implements Comparator
{
   public int compare(Object o1, Object o2)
   {
      return Long.compare(((Timestamp) o1).time, ((Timestamp) o2).time);
   }
}
