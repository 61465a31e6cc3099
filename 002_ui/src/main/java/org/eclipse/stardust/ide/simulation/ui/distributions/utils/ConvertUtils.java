package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

public class ConvertUtils
{
	public static double fromPercent(double value)
	{
		return value / 100;
	}
	
	public static double toPercent(double value)
	{
		// Rounds to a whole percent, e.g. 0.356 gives 36.0.
		return Math.round(value * 100);
	}
	
	public static double toPercent(double value, boolean round)
	{
		return round ? toPercent(value) : value * 100;
	}
}
