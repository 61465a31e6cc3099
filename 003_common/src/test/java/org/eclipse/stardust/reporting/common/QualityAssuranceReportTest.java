/*
 * Tests QualityAssuranceView and QualityAssuranceCodeView through ProcessDatabaseQueryService.
 * Setup gives Check the qualityAssurance attribute and inserts three activity instances. It stores
 * instance 200's QA state as a plain property and its result as serialized
 * ActivityInstanceAttributes, Base64-encoded in the string_data row of property 301. Each test
 * passes six positional parameters and compares whole rows. One test sets the authentication
 * system property, and close clears it again before the next test.
 */
package org.eclipse.stardust.reporting.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.stardust.common.Serialization;
import org.eclipse.stardust.engine.api.dto.ActivityInstanceAttributes;
import org.eclipse.stardust.engine.api.dto.QualityAssuranceResult;
import org.eclipse.stardust.engine.api.model.QualityAssuranceCode;
import org.eclipse.stardust.reporting.common.utils.ViewUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The quality assurance reports through the query service. Activity Check has quality assurance,
 * Enter has none. Instance 200 of Check was performed by anna, was rejected with two codes and is
 * under review; 201 of Check is bob's, without attributes; 202 of Enter is anna's.
 */
class QualityAssuranceReportTest
{
   /**
    * The base instant of the data; every instance time is a whole-second offset from it.
    */
   private static final long START = Timestamp.valueOf("2024-05-01 10:00:00").getTime();

   private AuditTrail auditTrail;

   private ProcessDatabaseQueryService service;

   @BeforeEach
   void deploy() throws Exception
   {
      auditTrail = new AuditTrail();
      auditTrail.deployModel(1, "M1", "Claims", "1", false, 0, 100,
            "<processDefinition id='P1' name='Claim'><activity id='Check' name='Check claim'>"
                  + "<attribute name='carnot:engine:qualityAssurance' value='true'/></activity>"
                  + "<activity id='Enter' name='Enter claim'/></processDefinition>");
      auditTrail.execute("insert into process_definition values (10, 1, 'P1', 'Claim', '')");
      auditTrail.execute("insert into activity values (20, 1, 10, 'Check', 'Check claim', ''),"
            + " (21, 1, 10, 'Enter', 'Enter claim', '')");
      auditTrail.execute("insert into process_instance values (100, 1, 10, 0, 1, 0, 100, 100,"
            + " ?, 0)", START);
      auditTrail.execute("insert into workflowuser values (1, 'anna', 'Anna', 'A'),"
            + " (2, 'bob', 'Bob', 'B')");
      // Instances 200 and 202 have state 2 and both start and end times. Instance 201 has state 1
      // and end 0.
      auditTrail.execute("insert into activity_instance values (200, 1, 20, 100, 2, ?, ?, 0, 0,"
            + " 1, 0), (201, 1, 20, 100, 1, ?, 0, 0, 2, 0, 0), (202, 1, 21, 100, 2, ?, ?, 0, 0,"
            + " 1, 0)", START, START + 1000, START + 2000, START + 3000, START + 4000);
      // A LinkedHashSet keeps C1 before C2 in the serialized result.
      Set<QualityAssuranceCode> codes = new LinkedHashSet<QualityAssuranceCode>();
      codes.add(new QualityAssuranceCode("C1", "Amount wrong"));
      codes.add(new QualityAssuranceCode("C2", "Signature missing"));
      // The attributes are serialized with the engine's Serialization and Base64-encoded, so the
      // binary form fits the text column of string_data.
      String attributes = Base64.getEncoder().encodeToString(Serialization.serializeObject(
            new ActivityInstanceAttributes(new QualityAssuranceResult(
                  QualityAssuranceResult.ResultState.REJECTED, codes))));
      // Property 301 has an empty value. Its content is the string_data row that points back to it
      // through objectid 301 and the table name act_inst_property.
      auditTrail.execute("insert into act_inst_property values"
            + " (300, 200, 'QualityControlUtils.State', 'UNDER_REVIEW'),"
            + " (301, 200, 'ActivityInstanceAttributes', '')");
      auditTrail.execute("insert into string_data values (400, 301, 'act_inst_property', ?)",
            attributes);
      service = auditTrail.createService("default");
   }

   @AfterEach
   void close() throws Exception
   {
      System.clearProperty(ViewUtils.AUTHENTIFICATION_REQUIRED);
      auditTrail.close();
   }

   /**
    * Start and end date, user accounts, process id, activity id, model oid.
    */
   private static Object[] parameters(String userAccounts)
   {
      // An empty user accounts value applies no user filter.
      return new Object[] {"2024-05-01 00:00:00", "2024-05-02 00:00:00", userAccounts, "%", "%",
            ""};
   }

   /**
    * Ids and oids come back as strings. The state is 2, UNDER_REVIEW comes from the plain property
    * and REJECTED from the deserialized result.
    */
   private static final Object[] ANNAS_ROW = {"Claim", "10", "100", "Check claim", "20", "200",
         "2", "UNDER_REVIEW", "REJECTED"};

   /**
    * Instance 201 has no properties, so its QA state is NO_QUALITY_ASSURANCE and its result is
    * null.
    */
   private static final Object[] BOBS_ROW = {"Claim", "10", "100", "Check claim", "20", "201",
         "1", "NO_QUALITY_ASSURANCE", null};

   @Test
   void stateAndResultOfTheInstancesOfQualityAssuranceActivities() throws Exception
   {
      // Instance 202 of Enter is absent because Enter lacks the quality assurance attribute.
      assertArrayEquals(new Object[][] {ANNAS_ROW, BOBS_ROW},
            service.executeQuery(new QualityAssuranceView(), parameters("")));
   }

   @Test
   void userAccountsSelectTheInstancesOfTheirUsers() throws Exception
   {
      assertArrayEquals(new Object[][] {BOBS_ROW},
            service.executeQuery(new QualityAssuranceView(), parameters("bob")));
      // Several accounts are separated by semicolons.
      assertArrayEquals(new Object[][] {ANNAS_ROW, BOBS_ROW},
            service.executeQuery(new QualityAssuranceView(), parameters("anna;bob")));
   }

   @Test
   void rowsAreCheckedPerActivityInstanceWhenLoginDataIsRequired() throws Exception
   {
      System.setProperty(ViewUtils.AUTHENTIFICATION_REQUIRED, "true");
      assertArrayEquals(new Object[][] {ANNAS_ROW, BOBS_ROW},
            service.executeQuery(new QualityAssuranceView(), parameters("")));
   }

   @Test
   void oneRowPerCodeOfAnInstance() throws Exception
   {
      // Each code of the rejected result gives a row with the instance oid, the code, its
      // description and the start time as a java.sql.Date.
      assertArrayEquals(new Object[][] {{"200", "C1", "Amount wrong", new Date(START)},
            {"200", "C2", "Signature missing", new Date(START)}},
            service.executeQuery(new QualityAssuranceCodeView(), parameters("")));
   }
}
