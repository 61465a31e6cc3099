package org.eclipse.stardust.modeling.common.worktime;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * Stand-in for the modeler's holiday calendar: computes the German public holidays of any year.
 * The day is read from the calendar's fields, so its time zone decides the day.
 * <ul>
 * <li>National: New Year, Good Friday, Easter Monday, 1 May, Ascension, Whit Monday, 25 and 26
 * December; German Unity Day on 17 June 1954-1990 and on 3 October since 1990; Repentance Day
 * (the Wednesday before 23 November) until 1994; Reformation Day (31 October) in 2017.</li>
 * <li>Regional, per state key: Epiphany, Corpus Christi, All Saints, Assumption, Reformation Day,
 * Repentance Day, Easter and Whit Sunday, Women's Day, World Children's Day and Berlin's days of
 * liberation, each in the states and years that keep it state-wide (see isStateHoliday). Days kept
 * only in some towns of a state are left out.</li>
 * </ul>
 * isRegionalHoliday includes the national days, so a state's list is complete on its own; an
 * unknown key gives the national days only.
 */
public class Holidays
{
   public static boolean isNationalHoliday(Calendar calendar)
   {
      LocalDate date = toDate(calendar);
      int year = date.getYear();
      long fromEaster = ChronoUnit.DAYS.between(easterSunday(year), date);

      return is(date, 1, 1) || fromEaster == -2 || fromEaster == 1 || is(date, 5, 1)
            || fromEaster == 39 || fromEaster == 50 || is(date, 12, 25) || is(date, 12, 26)
            || (is(date, 6, 17) && year >= 1954 && year <= 1990)
            || (is(date, 10, 3) && year >= 1990)
            || (isRepentanceDay(date) && year <= 1994)
            || (is(date, 10, 31) && year == 2017);
   }

   public static boolean isRegionalHoliday(Calendar calendar, String state)
   {
      return isNationalHoliday(calendar) || isStateHoliday(toDate(calendar), state);
   }

   private static boolean isStateHoliday(LocalDate date, String state)
   {
      int year = date.getYear();
      long fromEaster = ChronoUnit.DAYS.between(easterSunday(year), date);
      boolean epiphany = is(date, 1, 6);
      boolean corpusChristi = fromEaster == 60;
      boolean allSaints = is(date, 11, 1);
      boolean easterOrWhitSunday = fromEaster == 0 || fromEaster == 49;
      boolean reformationInTheEast = is(date, 10, 31) && year >= 1990;
      boolean reformationInTheNorth = is(date, 10, 31) && year >= 2018;

      switch (state)
      {
      case "Baden-Wuerttemberg":
      case "Bayern":
         return epiphany || corpusChristi || allSaints;
      case "Berlin":
         return (is(date, 3, 8) && year >= 2019) || (is(date, 5, 8) && (year == 2020 || year == 2025));
      case "Brandenburg":
         return easterOrWhitSunday || reformationInTheEast;
      case "Bremen":
      case "Hamburg":
      case "Niedersachsen":
      case "Schleswig-Holstein":
         return reformationInTheNorth;
      case "Hessen":
         return easterOrWhitSunday || corpusChristi;
      case "Mecklenburg-Vorpommern":
         return reformationInTheEast || (is(date, 3, 8) && year >= 2023);
      case "Nordrhein-Westfalen":
      case "Rheinland-Pfalz":
         return corpusChristi || allSaints;
      case "Saarland":
         return corpusChristi || allSaints || is(date, 8, 15);
      case "Sachsen":
         return reformationInTheEast || isRepentanceDay(date);
      case "Sachsen-Anhalt":
         return reformationInTheEast || (epiphany && year >= 1991);
      case "Thueringen":
         return reformationInTheEast || (is(date, 9, 20) && year >= 2019);
      default:
         return false;
      }
   }

   /**
    * Gregorian Easter Sunday (the anonymous Gregorian algorithm).
    */
   private static LocalDate easterSunday(int year)
   {
      int a = year % 19;
      int b = year / 100;
      int c = year % 100;
      int d = b / 4;
      int e = b % 4;
      int f = (b + 8) / 25;
      int g = (b - f + 1) / 3;
      int h = (19 * a + b - d - g + 15) % 30;
      int i = c / 4;
      int k = c % 4;
      int l = (32 + 2 * e + 2 * i - h - k) % 7;
      int m = (a + 11 * h + 22 * l) / 451;
      int monthAndDay = h + l - 7 * m + 114;
      return LocalDate.of(year, monthAndDay / 31, monthAndDay % 31 + 1);
   }

   /**
    * The Wednesday before 23 November.
    */
   private static boolean isRepentanceDay(LocalDate date)
   {
      return date.getMonthValue() == 11 && date.getDayOfMonth() >= 16 && date.getDayOfMonth() <= 22
            && date.getDayOfWeek() == DayOfWeek.WEDNESDAY;
   }

   private static boolean is(LocalDate date, int month, int day)
   {
      return date.getMonthValue() == month && date.getDayOfMonth() == day;
   }

   private static LocalDate toDate(Calendar calendar)
   {
      return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH));
   }
}
