package org.eclipse.stardust.model.xpdl.carnot;

/**
 * Stand-in for the modeler's extensible element: a model element that carries named attributes
 * (see AttributeUtil).
 */
public interface IExtensibleElement
{
}
