package org.eclipse.stardust.reporting.common.parser;

import org.antlr.runtime.RecognitionException;

/**
 * Receives the errors the expression parser recognizes.
 */
public interface IErrorHandler
{
   void handleError(String[] tokenNames, RecognitionException e);
}
