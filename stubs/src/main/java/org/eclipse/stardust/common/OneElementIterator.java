package org.eclipse.stardust.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for the process engine's one-element iterator: yields the given element once, an
 * array too as one element.
 */
public class OneElementIterator implements Iterator
{
   private Object element;

   private boolean hasNext = true;

   public OneElementIterator(Object element)
   {
      this.element = element;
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
      hasNext = false;
      return element;
   }
}
