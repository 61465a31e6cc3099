/*
 * Wraps an iterator so that iteration yields only Column elements that are not predefined.
 * Elements of any other type are skipped by the predicate passed to FilteringIterator.
 */
package org.eclipse.stardust.reporting.common.utils;

import java.util.Iterator;

import org.eclipse.stardust.common.FilteringIterator;
import org.eclipse.stardust.common.Predicate;
import org.eclipse.stardust.reporting.common.Column;

public class UserDefinedColumnsIterator extends FilteringIterator
{
   Iterator source;
   
   public UserDefinedColumnsIterator(Iterator source)
   {
      super(source, new Predicate(){

         public boolean accept(Object o)
         {
            if(o instanceof Column)
            {
               Column column = (Column)o;
               return !column.isPredefined();
            }
            return false;
         }});
   }
}
