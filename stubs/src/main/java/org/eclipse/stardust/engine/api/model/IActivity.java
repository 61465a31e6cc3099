/*
 * Declares accessors only, with no implementation.
 */
package org.eclipse.stardust.engine.api.model;

import java.util.Iterator;

/**
 * Stand-in for the process engine's activity.
 */
public interface IActivity
{
   String getId();

   String getName();

   String getDescription();

   Object getAttribute(String name);

   Iterator getAllInTransitions();

   Iterator getAllOutTransitions();

   boolean isQualityAssuranceEnabled();
}
