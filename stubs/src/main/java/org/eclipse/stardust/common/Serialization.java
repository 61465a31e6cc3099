/*
 * Objects go through Java serialization in memory, and each call opens and closes its own stream.
 */
package org.eclipse.stardust.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the process engine's Java serialization helpers.
 */
public class Serialization
{
   public static byte[] serializeObject(Serializable object) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream stream = new ObjectOutputStream(bytes))
      {
         stream.writeObject(object);
      }
      return bytes.toByteArray();
   }

   public static Object deserializeObject(byte[] bytes) throws IOException,
         ClassNotFoundException
   {
      try (ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes)))
      {
         return stream.readObject();
      }
   }

   private Serialization()
   {
   }
}
