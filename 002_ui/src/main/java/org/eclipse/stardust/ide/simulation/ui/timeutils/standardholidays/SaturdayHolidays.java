package org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays;

import java.util.Calendar;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;

/**
 * Treats every Saturday as Holiday. Sunday is not treated as holiday
 *
 */
public class SaturdayHolidays implements HolidaysExtension {

	public boolean isHoliday(Calendar calendar) {
		// Only the day of week is read, so the calendar's time zone decides which day an instant
		// falls on.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			return true;
		}
		
		return false;
	}

}
