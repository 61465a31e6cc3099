package org.eclipse.stardust.examples;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.stardust.examples.supportcase.SupportCase;

/**
 * Prints the blank support-case record that a process model starts from.
 */
public class SupportCaseExample
{
   public static void main(String[] args) throws Exception
   {
      Map<String, Object> supportData = SupportCase.createSupportData();
      System.out.println(new TreeMap<String, Object>(supportData));
   }
}
