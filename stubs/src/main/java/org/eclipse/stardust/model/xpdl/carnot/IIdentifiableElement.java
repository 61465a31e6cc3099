package org.eclipse.stardust.model.xpdl.carnot;

/**
 * Stand-in for the modeler's identifiable element: a model element with an id.
 */
public interface IIdentifiableElement
{
   String getId();
}
