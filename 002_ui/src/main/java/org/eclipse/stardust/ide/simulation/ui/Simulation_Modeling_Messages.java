/*
 * Holds the simulation UI's localized texts as public static strings. The Eclipse NLS class fills
 * them from the properties bundle named by BUNDLE_NAME, giving each field the value of the key
 * with the same name. Callers such as DistributionFactory read the fields directly.
 */
package org.eclipse.stardust.ide.simulation.ui;

import org.eclipse.osgi.util.NLS;

public class Simulation_Modeling_Messages extends NLS
{
   /**
    * Base name of the resource bundle; NLS resolves its properties files relative to this name on
    * the class path.
    */
   private static final String BUNDLE_NAME = "org.eclipse.stardust.ide.simulation.ui.Simulation_Modeling_Messages"; //$NON-NLS-1$

   public static String UNIT_MILLI;
   public static String UNIT_SECOND;
   public static String UNIT_MINUTE;
   public static String UNIT_HOUR;
   public static String UNIT_DAY;

   public static String SYMBOL_MILLI;
   public static String SYMBOL_SECOND;
   public static String SYMBOL_MINUTE;
   public static String SYMBOL_HOUR;
   public static String SYMBOL_DAY;

   public static String BUSINESS_CALENDAR_POPUP_RESET_TO_SELECTED;
   public static String BUSINESS_CALENDAR_POPUP_REMOVE_ALL;

   public static String TIMELINE_POPUP_REMOVE_ALL_POINTS;
   public static String TIMELINE_POPUP_RESET_TO_ZERO;
   public static String TIMELINE_POPUP_RESET_TO_DEFAULT;
   public static String TIMELINE_POPUP_OPTIMIZE_CURVE;
   public static String TIMELINE_POPUP_EDIT_DETAILS;

   public static String ERROR_VALUE_OUTSIDE_OF_RANGE;
   public static String ERROR_TRAY_OTHER_TIME_UNIT;

   public static String DISTRIBUTION_TYPE;
   public static String UNLIMITED_DISTRIBUTION;
   public static String NORMAL_DISTRIBUTION;
   public static String POISSON_DISTRIBUTION;
   public static String UNIFORM_DISTRIBUTION;

   public static String MJU;
   public static String SIGMA;
   public static String LAMBDA;

   public static String MAX_TRAVERSAL_COUNT;
   public static String MAX_TRAVERSAL_COUNT_MIN;
   public static String MAX_TRAVERSAL_COUNT_MAX;

   static
   {
      // Runs once when the class loads, so every field is set before any caller can read it.
      NLS.initializeMessages(BUNDLE_NAME, Simulation_Modeling_Messages.class);
   }

   /**
    * Private so the class is only used through its static fields.
    */
   private Simulation_Modeling_Messages()
   {
   }
}
