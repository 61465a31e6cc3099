/*
 * Checked exception for failed process database query operations; each of its four constructors
 * only hands a message, a cause or both to Exception.
 */
package org.eclipse.stardust.reporting.common;

public class ProcessDatabaseQueryException extends Exception
{
   public ProcessDatabaseQueryException()
   {
      super();
   }
   
   public ProcessDatabaseQueryException(String message, Throwable cause)
   {
      super(message, cause);
   }
   
   public ProcessDatabaseQueryException(String message)
   {
      super(message);
   }
   
   public ProcessDatabaseQueryException(Throwable cause)
   {
      super(cause);
   }
}
