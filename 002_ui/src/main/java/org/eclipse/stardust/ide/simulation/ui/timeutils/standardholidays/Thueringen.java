/*
 * Reports whether a calendar date is a holiday in region "Thueringen", returning exactly what
 * Holidays.isRegionalHoliday answers for that region.
 */
package org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays;

import java.util.Calendar;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;
import org.eclipse.stardust.modeling.common.worktime.Holidays;

public class Thueringen implements HolidaysExtension {

	public boolean isHoliday(Calendar calendar) {
        if (Holidays.isRegionalHoliday(calendar, "Thueringen")){
            return true;
        }

		return false;
	}

}
