package org.eclipse.stardust.reporting.common.utils;

import org.eclipse.stardust.common.StringUtils;
import org.eclipse.stardust.common.config.Parameters;
import org.eclipse.stardust.reporting.common.Parameter;

public class ViewUtils
{
   /**
    * The engine parameter that says whether report rows are checked against the permissions of
    * the user; "true" or "false" (the default).
    */
   public static final String AUTHENTIFICATION_REQUIRED = "CARNOT.Reporting.AuthentificationRequired"; //$NON-NLS-1$

   public static boolean isSelectAllWildcard(String value)
   {
      return Parameter.STRING_DEFAULT_VALUE.equals(value);
   }

   /**
    * Whether a parameter value filters anything: it is neither empty nor the select-all wildcard.
    */
   public static boolean isParameterSet(String value)
   {
      return !StringUtils.isEmpty(value) && !isSelectAllWildcard(value.trim());
   }

   public static boolean isAuthentificationRequired()
   {
      return Boolean.parseBoolean(Parameters.instance().getString(AUTHENTIFICATION_REQUIRED,
            "false")); //$NON-NLS-1$
   }

   private ViewUtils()
   {
   }
}
