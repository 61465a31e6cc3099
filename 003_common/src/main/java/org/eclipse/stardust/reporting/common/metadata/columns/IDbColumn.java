package org.eclipse.stardust.reporting.common.metadata.columns;

/**
 * A column as it is written into SQL; toString() gives the same text as getQualifiedName().
 */
public interface IDbColumn
{
   /**
    * "alias.column", or the bare column without an alias
    */
   String getQualifiedName();
}
