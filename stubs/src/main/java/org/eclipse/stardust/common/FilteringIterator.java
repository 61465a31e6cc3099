/*
 * The constructor and each next() read ahead to the next accepted element, and hasNext returns the
 * stored flag.
 */
package org.eclipse.stardust.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for the process engine's filtering iterator: yields the source elements the predicate
 * accepts.
 */
public class FilteringIterator implements Iterator
{
   private final Iterator source;

   private final Predicate predicate;

   private Object next;

   private boolean hasNext;

   public FilteringIterator(Iterator source, Predicate predicate)
   {
      this.source = source;
      this.predicate = predicate;
      advance();
   }

   private void advance()
   {
      hasNext = false;
      while (!hasNext && source.hasNext())
      {
         next = source.next();
         hasNext = predicate.accept(next);
      }
   }

   public boolean hasNext()
   {
      return hasNext;
   }

   public Object next()
   {
      if (!hasNext)
      {
         throw new NoSuchElementException();
      }
      Object result = next;
      advance();
      return result;
   }
}
