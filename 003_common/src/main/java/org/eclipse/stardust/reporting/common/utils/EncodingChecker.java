package org.eclipse.stardust.reporting.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Turns a password into the form a data source stores (Base64 of its UTF-8 bytes) and reads it
 * back.
 */
public class EncodingChecker
{
   private static final EncodingChecker instance = new EncodingChecker();

   public static EncodingChecker instance()
   {
      return instance;
   }

   public String checkEncoding(String password)
   {
      return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
   }

   public String checkDecoding(String stored)
   {
      return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
   }

   private EncodingChecker()
   {
   }
}
