/*
 * Holds an ordered list of time/value points and computes statistics over it: the plain and
 * time-weighted averages, minimum, maximum, a step lookup, and the sums used for a least-squares
 * fit. Most methods assume the points are in time order. Neither add nor prepend sorts; only
 * addAll(TimestampValueList) re-sorts, through TimestampComparator. groupByTimePeriod distributes
 * the points into caller-built interval buckets located by findIndex. With closeIntervals it also
 * adds boundary points, so each bucket holds a closed step curve.
 */
package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TimestampValueList 
{
	/**
	 * Threshold for getNonZeroValues: values at or below 0.001, negatives included, count as zero.
	 */
	static public final double EPS = 0.001;
	
    /**
     * Package-visible so that addAll can read another list's points directly.
     */
    List impl = new ArrayList();
     
	public TimestampValue get(int index)
	{
	    return (TimestampValue)impl.get(index);
	}
	
	public TimestampValue getFirst()
	{
	    return (TimestampValue)impl.get(0);
	}
	
	public TimestampValue getLast()
	{
	    // Like get and getFirst, this throws on an empty list.
	    return (TimestampValue)impl.get(impl.size() - 1);
	}
	
	public void prepend(TimestampValue t)
	{
	    impl.add(0, t);
	}
	
	public void add(TimestampValue t)
	{
	    impl.add(t);
	}
	
	public void remove(TimestampValue t)
	{
	    impl.remove(t);
	}
	
	public void addAll(TimestampValueList list)
	{
	    // The TreeSet both merges and sorts the points; points that the comparator ranks equal are
	    // kept only once.
	    Set sort = new TreeSet(new TimestampComparator());
	    
	    sort.addAll(impl);
	    sort.addAll(list.impl);
	    
	    impl.clear();
	    impl.addAll(sort);
	}

	/**
	 * Unlike the list overload, this appends in array order without sorting or removing
	 * duplicates.
	 */
	public void addAll(TimestampValue[] array)
	{
	    impl.addAll(Arrays.asList(array));
	}    
	
	public int size()
	{
		return impl.size();
	}
	
	public TimestampValue[] toArray()
	{
		return (TimestampValue[])impl.toArray(new TimestampValue[size()]);
	}
	
	public double averageValue()
	{
		if (size() == 0)
			return 0;
				
		double sum = 0;
		
	    for (int n = 0; n < size(); ++n)
	    {
	    	sum += get(n).value;
	    }

	    return sum / size();		
	}
    
    /**
     * Each value holds until the next point's time, and the area is divided by the total span; for
     * (0,2),(10,4),(30,0) this gives (10*2+20*4)/30 = 3.33, and the last value adds no area.
     */
    public double weightedAverageValue() 
    {
    	if (size() == 0)
    	    return 0.0;
    	
    	TimestampValue previousTV = get(0);
    	double square = 0;
    	for (int n = 1; n < size(); ++n)
    	{
    		TimestampValue currentTV = get(n);

    		square += (currentTV.time - previousTV.time) * previousTV.value;
    		
    		previousTV = currentTV;
    	}
    	
        double range = get(size() - 1).time - get(0).time;
    	
        // A single point, or points all at one time, gives a zero span, so the result is 0 instead
        // of a division by zero.
        return (range > 0) ? square / range : 0;
    }

    public double minValue() 
    {
    	if (size() == 0)
    	    return 0.0;
    	
    	double result = get(0).value;
    	
    	for (int n = 1; n < size(); ++n)
    	{
    		result = Math.min(result, get(n).value);
    	}
    	
    	return result;    
    }

    public double maxValue() 
    {
    	if (size() == 0)
    	    return 0.0;
    	
    	double result = get(0).value;
    	
    	for (int n = 1; n < size(); ++n)
    	{
    		result = Math.max(result, get(n).value);
    	}
    	
    	return result;
    }
    
    /**
     * Step lookup: returns 0 before the first point and the last value after the last point. At a
     * point's exact time it returns the previous point's value: for (0,2),(10,4), valueAt(10) is 2
     * and valueAt(11) is 4.
     */
    public double valueAt(long time)
    {
    	if (size() == 0 || time < get(0).time)
    	    return 0.0;
    	
        int index = 1;
        
        while(index < size() && time > get(index).time)    	
        {
            ++index;
        }
        
        return get(index - 1).value;
    }
    
    public TimestampValueList shift(long millis)
    {
        TimestampValueList result = new TimestampValueList();
        
        for (int i = 0; i < size(); ++i)
        {
            result.add((TimestampValue)get(i).shift(millis));
        }
        
        return result;
    }
    
    public ClassifiedTimestampList[] groupByTimePeriod(ClassifiedTimestampList[] result)
    {
    	return groupByTimePeriod(result, true);
    }
    
    /**
     * The result buckets must be in time order; they are filled in place and returned. With
     * closeIntervals, a zero point opens the first bucket if the data starts later. When
     * consecutive points fall in different buckets, the current value is carried to the current
     * bucket's end, across each skipped bucket's start and end, and to the next bucket's start.
     * The last point's value is extended to the end of its bucket.
     */
    public ClassifiedTimestampList[] groupByTimePeriod(ClassifiedTimestampList[] result, boolean closeIntervals)
    {
        if(size() > 0)
        {
            if(closeIntervals && get(0).time > result[0].interval.getStartTimestamp().time)
            {
                result[0].add(new TimestampValue(result[0].interval.getStartTimestamp(), 0));
            }
            
            for(int i = 0; i < size(); ++i)
        	{
        		TimestampValue currentTV = get(i);
        		
        		int currentIndex = findIndex(currentTV, result);
        		result[currentIndex].add(currentTV);
        		
        		if(closeIntervals)
        		{
            		if(i + 1 < size())
            		{
            			TimestampValue nextTV = get(i + 1);

            			int nextIndex = findIndex(nextTV, result);
            			if(currentIndex != nextIndex)
            			{
            				// Current
            				
            				result[currentIndex].add(new TimestampValue(result[currentIndex].interval.getEndTimestamp().time, currentTV.value));

            				// Jump over
            				
            				for(int k = currentIndex + 1; k <= nextIndex - 1; ++k)
            				{
            					result[k].add(new TimestampValue(result[k].interval.getStartTimestamp().time, currentTV.value));
            					result[k].add(new TimestampValue(result[k].interval.getEndTimestamp().time, currentTV.value));
            				}        				
            				            				
            				// Next
            				
            				result[nextIndex].add(new TimestampValue(result[nextIndex].interval.getStartTimestamp().time, currentTV.value));
            			}
            		}
            		else
            		{
            			if(currentTV.time < result[currentIndex].interval.getEndTimestamp().time)
            				result[currentIndex].add(new TimestampValue(result[currentIndex].interval.getEndTimestamp(), currentTV.value));
            		}
        		}
        		
        	}
        }
        return result;
    }
    
    /**
     * Returns the last bucket whose time is at or below t, or 0 if t is before all of them. For
     * grid times 0,100,200: t=150 gives 1, t=100 gives 1, t=-5 gives 0. The grid must not be
     * empty.
     */
    public static int findIndex(Timestamp t, ClassifiedTimestampList grid[])
    {
    	int index = grid.length - 1;
    	
    	if (grid[index].interval.time < t.time)
    	    return index;
    	
    	for (; index > 0; --index)
        {
        	if (t.time < grid[index].interval.time)
        	    continue;
        	
        	break;
        }
        
        return index;
	}

	public TimestampValueList getNonZeroValues()
	{
	    // The result shares the same point objects with this list; they are not copied.
	    TimestampValueList result = new TimestampValueList();
	    
	    for (int i = 0; i < size(); ++i)
	    {
	        if (get(i).value > EPS)
	        {
	            result.add(get(i));
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * This and the next three sums supply n, Σx, Σy, Σxy and Σx² for the linear regression.
	 */
	public double sumTime()
	{
		double result = 0;
		
		for (int n = 0; n < size(); ++n)
		{
			result += (double)get(n).time;
		}
		
		return result;
	}
	
	public double sumValue()
	{
		double result = 0;
		
		for (int n = 0; n < size(); ++n)
		{
			result += get(n).value;
		}
		
		return result;
	}
	
	public double sumTimeCrossValue()
	{
		double result = 0;
		
		for (int n = 0; n < size(); ++n)
		{
			result += get(n).time * get(n).value;
		}
		
		return result;
	}
	
	public double sumTimeSqr()
	{
		double result = 0;
		
		for (int n = 0; n < size(); ++n)
		{
			// The cast applies to the first operand, so the square is formed in double rather than
			// in the integer type of time.
			result += (double)get(n).time * get(n).time;
		}
		
		return result;
	}	
	
	public String toString()
	{
	    return "SIZE: " + size() + "\nVALUES: " + impl.toString();
	}	

}
