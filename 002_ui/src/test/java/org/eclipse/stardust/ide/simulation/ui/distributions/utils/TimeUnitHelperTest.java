/*
 * Checks the unit table of TimeUnitHelper: names, symbols, Calendar fields, factors, neighbouring
 * units and conversions. It also checks the percent helpers, and that every message key of the
 * part has a text.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

import org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages;
import org.junit.jupiter.api.Test;

class TimeUnitHelperTest
{
   @Test
   void unitsHaveNamesSymbolsFieldsAndFactors()
   {
      assertEquals("Days", TimeUnitHelper.getMessage("DAY"));
      assertEquals("min", TimeUnitHelper.getSymbol("MINUTE"));
      assertEquals(Calendar.HOUR, TimeUnitHelper.getCalendarType("HOUR"));
      assertEquals("DAY", TimeUnitHelper.getUnitId(Calendar.DAY_OF_YEAR));
      // The squared factor of a second is 1000 * 1000 milliseconds.
      assertEquals(1e6, TimeUnitHelper.getDoubleMultiplicatorSqr("SECOND"));
      assertEquals("MINUTE", TimeUnitHelper.getMorePrecision("HOUR"));
      assertNull(TimeUnitHelper.getLessPrecision("DAY"));
      // 5,400,000 ms is 1.5 h, so HOUR is chosen; 999 ms is less than a second, so MILLISECOND is
      // chosen.
      assertEquals("HOUR", TimeUnitHelper.getBestUnit(5400000));
      assertEquals("MILLISECOND", TimeUnitHelper.getBestUnit(999));
      assertEquals(5400000L, TimeUnitHelper.toMilisecond("HOUR", 1.5));
      // 129,600,000 / 86,400,000 = 1.5 days.
      assertEquals(1.5, TimeUnitHelper.fromMilisecond("DAY", 129600000L));
      assertThrows(RuntimeException.class, () -> TimeUnitHelper.toMilisecond("WEEK", 1));
      // Only Calendar.HOUR maps to the hour unit, so HOUR_OF_DAY is rejected.
      assertThrows(RuntimeException.class, () -> TimeUnitHelper.getUnitId(Calendar.HOUR_OF_DAY));
   }

   @Test
   void percentsAndTheMessageBundle() throws Exception
   {
      // The one-argument form rounds to a whole percent. Passing false keeps 35.6, which is
      // compared with a tolerance because 0.356 * 100 is not exact in floating point.
      assertEquals(36.0, ConvertUtils.toPercent(0.356));
      assertEquals(35.6, ConvertUtils.toPercent(0.356, false), 1e-9);
      assertEquals(0.35, ConvertUtils.fromPercent(35));
      assertEquals("35%", FormatUtils.PERCENT_FORMAT.format(0.35));

      // every key the part uses has a text
      for (Field field : Simulation_Modeling_Messages.class.getFields())
      {
         if (Modifier.isStatic(field.getModifiers()))
         {
            // Eclipse NLS fills a key that is missing from the properties file with a text
            // starting "NLS missing message".
            assertFalse(((String) field.get(null)).startsWith("NLS missing message"), field.getName());
         }
      }
   }
}
