package org.eclipse.stardust.common.error;

/**
 * Stand-in for the process engine's unchecked error that may be shown to a user.
 */
public class PublicException extends RuntimeException
{
   public PublicException(String message)
   {
      super(message);
   }

   public PublicException(Throwable cause)
   {
      super(cause);
   }
}
