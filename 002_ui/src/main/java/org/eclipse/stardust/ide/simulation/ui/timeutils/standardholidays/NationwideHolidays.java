/*
 * Reports whether a calendar date is a national holiday, returning exactly what
 * Holidays.isNationalHoliday answers, with no regional check.
 */
package org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays;

import java.util.Calendar;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;
import org.eclipse.stardust.modeling.common.worktime.Holidays;

public class NationwideHolidays implements HolidaysExtension {

	public boolean isHoliday(Calendar calendar) {
        if(Holidays.isNationalHoliday(calendar)){
            return true;
        }

		return false;
	}

}
