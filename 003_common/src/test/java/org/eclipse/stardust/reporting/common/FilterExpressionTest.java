/*
 * Builds a model details view with the expression builder on, maps its ID column to a database
 * column, and checks both the SQL the filter gives and the exception for an expression it rejects.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * A view's filter expression, lexed and parsed, written as SQL.
 */
class FilterExpressionTest
{
   @Test
   void anExpressionBecomesSqlAndOneThatDoesNotParseIsReported()
   {
      ModelDetailsView view = new ModelDetailsView();
      // Only ID gets a database column, so it alone is rewritten as mr.id; Version and Name pass
      // through as written.
      view.findGroupColumnByName("ID").setDbColumnRef(new DbColumnRef("id", "model", "mr"));
      view.setUsingExpressionBuilder(true);
      view.setExpression("not ID like ${DataSetParameter.ModelID} and Version IN ('1', \"2\")"
            + " OR Version between -1 AND 2.5 and Name Is Not Null");

      // The parameter value replaces the placeholder as a text literal with its apostrophe
      // doubled. Tokens are rejoined with single spaces, and the whole condition is wrapped after
      // " and (".
      assertEquals(" and (not mr.id like 'M''1' and Version IN ( '1' , \"2\" )"
            + " OR Version between -1 AND 2.5 and Name Is Not Null)",
            view.getWhereExpressionFragment(new Object[] {"M'1"}, true));

      view.setExpression("(ID = 1 OR Name = 2)");
      // An expression that starts with a parenthesis is rejected with IllegalArgumentException.
      assertThrows(IllegalArgumentException.class,
            () -> view.getWhereExpressionFragment(new Object[] {"M1"}, true));
   }
}
