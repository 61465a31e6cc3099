package org.eclipse.stardust.model.xpdl.carnot;

/**
 * Stand-in for the modeler's model element: an element of a process model.
 */
public interface IModelElement
{
}
