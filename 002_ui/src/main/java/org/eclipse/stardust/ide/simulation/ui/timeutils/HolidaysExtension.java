package org.eclipse.stardust.ide.simulation.ui.timeutils;

import java.util.Calendar;

/**
 * A holiday list. Lists are named by their class name and loaded through a public no-argument
 * constructor (see AvailabilityCalendarUtility).
 */
public interface HolidaysExtension
{
   public boolean isHoliday(Calendar calendar);
}
