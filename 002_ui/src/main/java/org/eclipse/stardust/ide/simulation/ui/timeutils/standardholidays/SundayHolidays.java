package org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays;

import java.util.Calendar;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;

/**
 * Treats every Sunday as Holiday. Saturday is not treated as holiday
 *
 */
public class SundayHolidays  implements HolidaysExtension {

	public boolean isHoliday(Calendar calendar) {
		// Only the day of week is read, so the calendar's time zone decides which day an instant
		// falls on.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return true;
		}
		
		return false;
	}

}
