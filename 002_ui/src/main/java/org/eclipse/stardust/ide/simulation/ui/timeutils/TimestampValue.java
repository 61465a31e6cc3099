package org.eclipse.stardust.ide.simulation.ui.timeutils;

/**
 * A value at a point in time, one point of a step curve.
 */
public class TimestampValue extends Timestamp
{
   double value;

   public TimestampValue(long time, double value)
   {
      super(time);
      this.value = value;
   }

   public TimestampValue(Timestamp timestamp, double value)
   {
      this(timestamp.time, value);
   }

   /**
    * The time is given as x in units of unit milliseconds, the reverse of CurveUtils.toCurve.
    */
   public TimestampValue(long unit, double x, double y)
   {
      this(Math.round(x * unit), y);
   }

   public double getValue()
   {
      return value;
   }

   public Timestamp shift(long millis)
   {
      return new TimestampValue(time + millis, value);
   }

   public String toString()
   {
      return "(" + time + ", " + value + ")";
   }
}
