package org.eclipse.stardust.common;

/**
 * Stand-in for the process engine's Base64 codec; decodes with the JDK's MIME decoder, which
 * skips line breaks.
 */
public class Base64
{
   public static byte[] decode(byte[] data)
   {
      return java.util.Base64.getMimeDecoder().decode(data);
   }

   private Base64()
   {
   }
}
