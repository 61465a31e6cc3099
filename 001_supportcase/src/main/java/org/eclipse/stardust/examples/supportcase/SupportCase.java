/*
 * Builds a new nested map of blank support-case fields, with the product details held as a
 * separate inner map.
 */
package org.eclipse.stardust.examples.supportcase;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class SupportCase
{
   public static Map<String, Object> createSupportData()
         throws ParseException
   {
      Map<String, Object> product = new HashMap<String, Object>();
      product.put("Name", "");
      product.put("Analysis", "");
      product.put("Synopsis", "");
      // State is the only field given a non-empty starting value.
      product.put("State", "O");

      Map<String, Object> supportData = new HashMap<String, Object>();
      supportData.put("Name", "");
      supportData.put("Id", "");
      supportData.put("Email", "");
      // Each call creates new maps, so callers never share one another's case data.
      supportData.put("Product", product);

      return supportData;
   }
}
