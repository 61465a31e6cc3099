/*
 * Describes a labelled range of doubles and converts between a double value and an integer step
 * count, where step 0 is minValue. It converts to and from a "label;min;max;increment" string that
 * is kept as a model attribute.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

public class AdjustableDoubleRange
{
	String label;
	
	double minValue;
	
	double maxValue;
	
	double increment;
	
	public AdjustableDoubleRange(String label, double minValue, double maxValue, double increment)
	{
		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.increment = increment;
	}

	public AdjustableDoubleRange(AdjustableDoubleRange master)
	{
		this.label = master.label;
		this.minValue = master.minValue;
		this.maxValue = master.maxValue;
		this.increment = master.increment;
	}
	
	public int doubleToInt(double value) 
	{
	   // Rounds to the nearest step and does not clamp, so values outside min..max give negative
	   // or larger step numbers.
	   return (int) Math.round((value - minValue) / increment);
	}
	
	public double intToDouble(int value)
	{
	   // Clamps the result into min..max, e.g. min 0, increment 0.5 and step 30 give 15, which is
	   // clamped to a max of 10.
	   return Math.min(Math.max(minValue + (value * increment), minValue), maxValue);
	}

   public String getLabel()
   {
      return label;
   }

   public double getMinValue()
   {
      return minValue;
   }

   public double getMaxValue()
   {
      return maxValue;
   }

   public double getIncrement()
   {
      return increment;
   }

   public int getMinValueInt()
   {
      return 0;
   }

   public int getMaxValueInt()
   {
      // Rounds up, e.g. min 0, max 1 and increment 0.3 give ceil(3.33) = 4.
      return (int) Math.ceil((maxValue - minValue) / increment);
   }

	public String toString()
	{
		return toString(this);
	}

   public static String toString(AdjustableDoubleRange range)
   {
      return new StringBuffer()
         .append(range.label).append(";")
         .append(range.minValue).append(";")
         .append(range.maxValue).append(";")
         .append(range.increment).toString();
   }
   
   public static AdjustableDoubleRange fromString(String rangeString)
   {
      // The -1 limit keeps empty trailing fields; fewer than four fields throw
      // ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
      String[] split = rangeString.split(";", -1);
      return new AdjustableDoubleRange(
            split[0],
            Double.parseDouble(split[1]),
            Double.parseDouble(split[2]),
            Double.parseDouble(split[3]));
   }
}
