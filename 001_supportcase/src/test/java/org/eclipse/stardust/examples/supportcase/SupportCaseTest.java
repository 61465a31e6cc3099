/*
 * Checks that SupportCase.createSupportData builds a new record on each call. The record is a map
 * with empty Name, Id and Email and a nested Product map with empty Name, Analysis and Synopsis
 * and State "O". The first record is then changed, and a second call must still match the expected
 * shape, with neither the record nor its Product map shared.
 */
package org.eclipse.stardust.examples.supportcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SupportCaseTest {

   @Test
   @SuppressWarnings("unchecked")
   void createsAFreshNestedRecordEachCall() throws Exception {
      Map<String, Object> first = SupportCase.createSupportData();
      Map<String, Object> product = new HashMap<String, Object>();
      product.put("Name", "");
      product.put("Analysis", "");
      product.put("Synopsis", "");
      product.put("State", "O");
      Map<String, Object> expected = new HashMap<String, Object>();
      expected.put("Name", "");
      expected.put("Id", "");
      expected.put("Email", "");
      expected.put("Product", product);
      assertEquals(expected, first);

      // the product map is held by reference and the record is mutable
      ((Map<String, Object>) first.get("Product")).put("State", "C");
      first.put("Name", "Printer jam");
      assertEquals("C", ((Map<String, Object>) first.get("Product")).get("State"));

      Map<String, Object> second = SupportCase.createSupportData();
      // Changes made to the first record must not show up in the second.
      assertNotSame(first, second);
      assertNotSame(first.get("Product"), second.get("Product"));
      assertEquals(expected, second);
   }
}
