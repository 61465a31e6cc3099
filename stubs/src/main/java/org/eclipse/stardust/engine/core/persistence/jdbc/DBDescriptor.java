package org.eclipse.stardust.engine.core.persistence.jdbc;

/**
 * Stand-in for the process engine's description of a database: how it quotes identifiers.
 */
public class DBDescriptor
{
   private final String identifierQuote;

   public DBDescriptor(String identifierQuote)
   {
      this.identifierQuote = identifierQuote;
   }

   public String quoteIdentifier(String identifier)
   {
      return identifierQuote + identifier + identifierQuote;
   }
}
