/*
 * Holiday rule under which no day is a holiday: isHoliday returns false for every calendar it is
 * given.
 */
package org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays;

import java.util.Calendar;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;

public class NoHolidays implements HolidaysExtension {

	public boolean isHoliday(Calendar calendar) {
		return false;
	}

}
