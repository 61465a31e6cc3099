package org.eclipse.stardust.ide.simulation.ui.timeutils.standardholidays;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.eclipse.stardust.ide.simulation.ui.timeutils.HolidaysExtension;
import org.junit.jupiter.api.Test;

class StandardHolidaysTest
{
   private static boolean on(HolidaysExtension list, int year, int month, int day)
   {
      return list.isHoliday(new GregorianCalendar(year, month - 1, day));
   }

   @Test
   void holidaysDifferBetweenStatesAndYears()
   {
      // Reformation Day: nationwide in 2017 only, in the east since 1990, in the north since 2018
      assertTrue(on(new NationwideHolidays(), 2017, 10, 31));
      assertFalse(on(new NationwideHolidays(), 2016, 10, 31));
      assertTrue(on(new Sachsen(), 2016, 10, 31));
      assertFalse(on(new Hamburg(), 2016, 10, 31));
      assertTrue(on(new Hamburg(), 2018, 10, 31));
      assertFalse(on(new Bayern(), 2018, 10, 31));
      // Repentance Day: nationwide until 1994, then in Saxony only
      assertTrue(on(new Berlin(), 1994, 11, 16));
      assertFalse(on(new Berlin(), 2024, 11, 20));
      assertTrue(on(new Sachsen(), 2024, 11, 20));
      // Women's Day: Berlin since 2019, Mecklenburg-Vorpommern since 2023
      assertFalse(on(new Berlin(), 2018, 3, 8));
      assertTrue(on(new Berlin(), 2019, 3, 8));
      assertFalse(on(new MecklenburgVorpommern(), 2022, 3, 8));
      assertTrue(on(new MecklenburgVorpommern(), 2023, 3, 8));
      // Easter 2024 is 31 March: Corpus Christi (+60) in some states, Whit Monday (+50) in all
      assertTrue(on(new Bayern(), 2024, 5, 30));
      assertFalse(on(new Niedersachsen(), 2024, 5, 30));
      assertTrue(on(new Niedersachsen(), 2024, 5, 20));
      assertTrue(on(new Brandenburg(), 2024, 3, 31));
      assertTrue(on(new BadenWuerttemberg(), 2024, 1, 6));
      assertFalse(on(new Hessen(), 2024, 1, 6));
      // an ordinary Wednesday
      assertFalse(on(new Bayern(), 2024, 7, 10));
      assertFalse(on(new NationwideHolidays(), 2024, 7, 10));
   }

   @Test
   void weekendListsAndTheEmptyList()
   {
      // 28 December 2024 is a Saturday
      assertTrue(on(new SaturdayHolidays(), 2024, 12, 28));
      assertFalse(on(new SundayHolidays(), 2024, 12, 28));
      assertTrue(on(new SundayHolidays(), 2024, 12, 29));
      assertFalse(on(new NoHolidays(), 2024, 12, 25));
   }
}
