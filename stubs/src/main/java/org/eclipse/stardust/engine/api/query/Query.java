package org.eclipse.stardust.engine.api.query;

/**
 * Stand-in for the process engine's query: the terms of its filter.
 */
public class Query
{
   private final FilterAndTerm filter = new FilterAndTerm();

   public FilterAndTerm getFilter()
   {
      return filter;
   }
}
