package org.eclipse.stardust.reporting.common.worktime;

import java.util.Date;

/**
 * Computes the working time between two dates. Implementations are contributed to the extension
 * point org.eclipse.stardust.reporting.common.worktimeCalculator.
 */
public interface IWorktimeCalculator
{
   /**
    * @param context further input of a calculator, may be null
    * @return the working time in seconds
    */
   long calculateWorktime(Date from, Date to, Object context);
}
