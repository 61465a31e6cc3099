package org.eclipse.stardust.common;

/**
 * Stand-in for the process engine's assertions.
 */
public class Assert
{
   /**
    * @throws IllegalArgumentException with the message when the object is null
    */
   public static void isNotNull(Object object, String message)
   {
      if (object == null)
      {
         throw new IllegalArgumentException(message);
      }
   }

   private Assert()
   {
   }
}
