/*
 * Stand-in for the process modeler's labeled viewer: a viewer with its label beside it.
 */
package org.eclipse.stardust.modeling.common.ui.jface.widgets;

import org.eclipse.jface.viewers.StructuredViewer;

public class LabeledViewer
{
   private final StructuredViewer viewer;

   public LabeledViewer(StructuredViewer viewer)
   {
      this.viewer = viewer;
   }

   public StructuredViewer getViewer()
   {
      return viewer;
   }
}
