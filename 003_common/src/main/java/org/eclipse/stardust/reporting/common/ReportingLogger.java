/*
 * Lets reporting code log through its own Logger type while level checks and output stay with the
 * common logger; the delegate set at construction is the only state.
 */
package org.eclipse.stardust.reporting.common;

/**
 * The reporting logger: passes every call on to the common logger it wraps.
 */
public class ReportingLogger implements Logger
{
   private final org.eclipse.stardust.common.log.Logger delegate;

   public ReportingLogger(org.eclipse.stardust.common.log.Logger delegate)
   {
      // A null delegate is accepted here and fails only at the first logging call, with a
      // NullPointerException.
      this.delegate = delegate;
   }

   public boolean isDebugEnabled()
   {
      return delegate.isDebugEnabled();
   }

   public void debug(Object message)
   {
      delegate.debug(message);
   }

   public boolean isInfoEnabled()
   {
      return delegate.isInfoEnabled();
   }

   public void info(Object message)
   {
      delegate.info(message);
   }

   public void error(Object message)
   {
      delegate.error(message);
   }

   public void error(Object message, Throwable throwable)
   {
      delegate.error(message, throwable);
   }
}
