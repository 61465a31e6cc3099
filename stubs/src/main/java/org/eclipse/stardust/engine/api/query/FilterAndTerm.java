package org.eclipse.stardust.engine.api.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the process engine's conjunction of query filter parts, prefetch hints among them.
 */
public class FilterAndTerm
{
   private final List parts = new ArrayList();

   public List getParts()
   {
      return parts;
   }
}
