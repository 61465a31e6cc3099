package org.eclipse.stardust.engine.core.persistence.jdbc;

/**
 * Stand-in for the process engine's keys of the database systems it knows.
 */
public class DBMSKey
{
   public static final DBMSKey ORACLE = new DBMSKey();

   private DBMSKey()
   {
   }
}
