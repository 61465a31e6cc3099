/*
 * Tests AdjustableDouble and AdjustableMultiplicator against two attribute stores: a map with a
 * key prefix and a model element. Values are written and read back, and a range is stored beside
 * its value under the same key plus ":slider". The data providers map values onto integer slider
 * steps and build commit and delete commands, whose execute, undo and redo are checked.
 */
package org.eclipse.stardust.ide.simulation.ui.distributions.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessAdapter;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessForMap;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.AttributeAccessForModel;
import org.eclipse.stardust.ide.simulation.ui.propertypages.utils.DistributionUtils;
import org.eclipse.stardust.ide.simulation.ui.slider.SimSliderDataProvider;
import org.eclipse.stardust.model.xpdl.carnot.IExtensibleElement;
import org.eclipse.stardust.model.xpdl.carnot.IIdentifiableElement;
import org.junit.jupiter.api.Test;

class AdjustableDoubleTest
{
   private static final String LAMBDA = DistributionUtils.getFullAttributName("1002", "distribution:lambda");

   @Test
   void storesValueAndRangeAndMapsThemOntoSliderSteps()
   {
      Map map = new HashMap();
      // The prefix "a:" goes before every key, so the checks below look up "a:" plus the attribute
      // name.
      AttributeAccessAdapter attributes = new AttributeAccessForMap(map, "a:");
      AdjustableDouble lambda = new AdjustableDouble(LAMBDA);
      lambda.read(attributes);
      // When no attribute is present, read leaves the value at 0.0.
      assertEquals(0.0, lambda.getValue());
      lambda.setValue(4.5);
      lambda.setRange(new AdjustableDoubleRange("Rate", 1, 10, 0.5));
      lambda.write(attributes);
      // The range is stored as label;min;max;step, with each number written as a double.
      assertEquals("Rate;1.0;10.0;0.5", map.get("a:" + LAMBDA + ":slider"));

      AdjustableDouble stored = new AdjustableDouble(LAMBDA);
      stored.read(attributes);
      SimSliderDataProvider slider = new AdjustableDoubleDataProvider(stored);
      assertEquals("Rate", slider.getLabel());
      // Steps run from 0 to (10 - 1) / 0.5 = 18, and the value 4.5 sits at step (4.5 - 1) / 0.5 =
      // 7.
      assertEquals(18, slider.getMaxValue());
      assertEquals(7, slider.getValue());
      slider.setValue(100);
      // Step 100 would mean 1 + 100 * 0.5 = 51, which is past the maximum, so the value is clamped
      // to 10.
      assertEquals(10.0, stored.getValue());

      Command delete = slider.createDeleteCommand(attributes);
      assertFalse(delete.canUndo());
      // Executing the delete also writes the current value, the 10.0 set through the slider, over
      // the 4.5 written earlier.
      delete.execute();
      assertFalse(stored.isAdjustable());
      assertNull(map.get("a:" + LAMBDA + ":slider"));
      assertEquals("10.0", map.get("a:" + LAMBDA));

      // a factor shows as percent; without a range it is stored as its default
      AdjustableMultiplicator efficiency = new AdjustableMultiplicator("efficiencyrate");
      efficiency.setValue(0.35);
      efficiency.setRange(new AdjustableDoubleRange("%", 0, 200, 5));
      SimSliderDataProvider percent = new AdjustableMultiplicatorDataProvider(efficiency);
      // For a factor the steps count percents: 0.35 is 35%, which is step 35 / 5 = 7, and step 10
      // is 50%, that is 0.5.
      assertEquals(7, percent.getValue());
      assertEquals("35%", percent.getValueText());
      percent.setValue(10);
      assertEquals(0.5, efficiency.getValue());
      efficiency.setRange(null);
      efficiency.write(attributes);
      // The stored text is "100.0" even though the value was 0.5 just before.
      assertEquals("100.0", map.get("a:efficiencyrate"));
   }

   @Test
   void readsAndWritesTheAttributesOfAModelElement()
   {
      class Activity implements IExtensibleElement, IIdentifiableElement
      {
         public String getId()
         {
            return "approve";
         }
      }
      // The same round trip as above, but the attributes live on a model element with the prefix
      // "sim:".
      AttributeAccessForModel attributes = new AttributeAccessForModel(new Activity(), "sim:");
      AdjustableDouble lambda = new AdjustableDouble(LAMBDA);
      lambda.setValue(2);
      lambda.setRange(new AdjustableDoubleRange("Rate", 1, 5, 1));
      lambda.write(attributes);

      AdjustableDouble stored = new AdjustableDouble(LAMBDA);
      stored.read(attributes);
      assertEquals(2.0, stored.getValue());
      assertTrue(stored.isAdjustable());
      // Writing without a range removes the slider attribute that the earlier write stored.
      lambda.setRange(null);
      lambda.write(attributes);
      assertNull(attributes.getAttibute(LAMBDA + ":slider", null));
      assertEquals("approve", attributes.getModelElementId());
   }

   @Test
   void undoAfterRedoRestoresTheOldValue()
   {
      Map map = new HashMap();
      // With an empty prefix, the map key is the bare attribute name.
      map.put(LAMBDA, "1.0");
      AttributeAccessAdapter attributes = new AttributeAccessForMap(map, "");
      AdjustableDouble lambda = new AdjustableDouble(LAMBDA);
      lambda.read(attributes);
      lambda.setValue(0.5);
      Command change = new AdjustableDoubleDataProvider(lambda).createCommitCommand(attributes);
      change.execute();
      change.undo();
      assertEquals("1.0", map.get(LAMBDA));
      change.redo();
      assertEquals("0.5", map.get(LAMBDA));
      // A second undo after redo must again give 1.0, so the command has to keep the old value
      // across redo.
      change.undo();
      assertEquals("1.0", map.get(LAMBDA));
   }
}
