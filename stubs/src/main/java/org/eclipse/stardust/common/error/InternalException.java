package org.eclipse.stardust.common.error;

/**
 * Stand-in for the process engine's unchecked error of an inconsistent internal state.
 */
public class InternalException extends RuntimeException
{
   public InternalException(String message)
   {
      super(message);
   }
}
