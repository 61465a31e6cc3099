package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.Date;

/**
 * Strategies that project a sample curve onto the target interval. Results are shifted so the
 * target start is time 0.
 */
public abstract class TimestampValueListApproximation
{
    Date targetStartDate, targetEndDate;

    abstract public TimestampValueList transpose(TimestampValueList curve, int calendarUnit);
    
    /**
     * Must be called before transpose or createEmptyCurve, which read both dates.
     */
    public void setTargetInterval(Date targetStartDate, Date targetEndDate)
    {
        this.targetStartDate = targetStartDate;
        this.targetEndDate = targetEndDate;
    }
    
    /**
     * Two zero points spanning the target length. A one-day target gives (0,0),(86400000,0).
     */
    public TimestampValueList createEmptyCurve()
    {
        TimestampValueList resultAbsolute = new TimestampValueList();
        
        resultAbsolute.add(new TimestampValue(0,0));
        resultAbsolute.add(new TimestampValue(targetEndDate.getTime()-targetStartDate.getTime(), 0));
        
        return resultAbsolute;
    }
    
    public static class Linear extends TimestampValueListApproximation
    {
        public TimestampValueList transpose(TimestampValueList curve, int calendarUnit)
        {
            //Eliminate all zero values in the curve!
            
            TimestampValueList nonZeroCurve = curve.getNonZeroValues();
            
            if(nonZeroCurve.size() > 1) //At least two points must remain from the curve to make a regression
            {
                TimestampValueList resultFromTarget = new TimestampValueList();
                
                // Do a linear regression and interpolate
    
                double n = nonZeroCurve.size();
                
                double sumX = nonZeroCurve.sumTime();
                double sumY = nonZeroCurve.sumValue();
                double sumXxY = nonZeroCurve.sumTimeCrossValue();
                double sumXxX = nonZeroCurve.sumTimeSqr();
                
                // Least-squares line y = a*t + b on absolute times. For (1,2),(2,4) the
                // denominator is 9-10 = -1, a = 2 and b = 0.
                double denominator = sumX * sumX - n * sumXxX;
                
                double a = (sumX * sumY - n * sumXxY) / denominator;
                double b = (sumX * sumXxY - sumY * sumXxX) / denominator;
                
                // The fit is evaluated at the grid times in absolute time and only then shifted to
                // start at 0.
                Interval[] newCurveTimes = TimestampHelper.createGrid(calendarUnit, targetStartDate.getTime(), targetEndDate.getTime());
                
                for(int i = 0; i < newCurveTimes.length; ++i)
                {
                    resultFromTarget.add(new TimestampValue(newCurveTimes[i].time, a * newCurveTimes[i].time + b));
                }
        
                Timestamp newStart = new Timestamp(targetStartDate);
                
                return resultFromTarget.shift(-newStart.time);
            }
            
            return createEmptyCurve();
        }
    }
    
    public static class Repeate extends TimestampValueListApproximation
    {
        public TimestampValueList transpose(TimestampValueList curve, int calendarUnit)
        {
            if(curve.size() > 0) //At least one point must be in the curve to repeat it
            {
                TimestampValueList resultFromTarget = new TimestampValueList();
            
                // Repeat the curve until target is reached and cut off values
        
                Timestamp oldStart = curve.getFirst();
                Timestamp newPos = new Timestamp(targetStartDate);
                Timestamp newEnd = new Timestamp(targetEndDate);
        
                // The first copy is moved so the curve's first point sits at the target start.
                resultFromTarget.addAll(curve.shift(newPos.time - oldStart.time));
                
                // A curve with no length is not repeated: a copy would not move on.
                while (resultFromTarget.getLast().time < newEnd.time && curve.getLast().time > oldStart.time)
                {
                    // Each following copy starts at the previous copy's last point, which is
                    // removed so that time is not doubled.
                    newPos = resultFromTarget.getLast();
                    
                    resultFromTarget.remove(resultFromTarget.getLast());
                    
                    resultFromTarget.addAll(curve.shift(newPos.time - oldStart.time));
                }
        
                // Points at or after the target end are cut, and a closing zero point is then put
                // at the end.
                while (resultFromTarget.getLast().time >= newEnd.time)
                {
                    resultFromTarget.remove(resultFromTarget.getLast());
                }
        
                if (resultFromTarget.getLast().time <= newEnd.time)
                {
                    TimestampValue terminationPoint = new TimestampValue(newEnd, 0);
                    resultFromTarget.add(terminationPoint);
                }
                
                Timestamp newStart = new Timestamp(targetStartDate);
                return resultFromTarget.shift(-newStart.time);
            }
        
            return createEmptyCurve();
        }
    }
    
    public static class Continue extends TimestampValueListApproximation
    {
        public TimestampValueList transpose(TimestampValueList curve, int calendarUnit)
        {
            if(curve.size() > 0) //At least one point must be in the curve to continue it
            {
                TimestampValueList continousCurve = new TimestampValueList();
                
                // Elongate the curve until target is reached and cut off values
        
                Timestamp oldStart = curve.getFirst();
                Timestamp newPos = new Timestamp(targetStartDate);
                Timestamp newEnd = new Timestamp(targetEndDate);
        
                // Unlike Repeate, the curve keeps its own times. Copies are appended from its last
                // point until the target end is passed, unless the curve has no length.
                continousCurve.addAll(curve);
                
                while (continousCurve.getLast().time < newEnd.time && curve.getLast().time > oldStart.time)
                {
                    newPos = continousCurve.getLast();
                    
                    continousCurve.remove(continousCurve.getLast());
                    
                    continousCurve.addAll(curve.shift(newPos.time - oldStart.time)); //The shift takes place here
                }
        
                Timestamp newStart = new Timestamp(targetStartDate);
                TimestampValueList resultFromTarget = new TimestampValueList();
                
                // The start and end points take the step value of the extended curve at those
                // times.
                resultFromTarget.add(new TimestampValue(newStart, continousCurve.valueAt(newStart.time)));
                
                for(int i = 0; i < continousCurve.size(); ++i)
                {
                    if(continousCurve.get(i).time > newStart.time && continousCurve.get(i).time < newEnd.time)
                    {
                        resultFromTarget.add(continousCurve.get(i));
                    }
                }
                resultFromTarget.add(new TimestampValue(newEnd, continousCurve.valueAt(newEnd.time)));
                
                // Move the newStart to zero
                return resultFromTarget.shift(-newStart.time);
            }
        
            return createEmptyCurve();
        }
    }
}
