/*
 * Runs CopybookMergeUtil in two ways. Through main, it takes a copybook and a merge file and the
 * test checks the printed field dump. Through merge, it is called directly, and a merge tree that
 * names an absent field must throw.
 */
package com.selverix.transform.util.Cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;

import org.jdom.Element;
import org.junit.Test;

/**
 * The merge job: an input structure regroups the copybook's records and adds conditions.
 */
public class CopybookMergeUtilTest {

  @Test
  public void mergesTheInputStructureIntoTheCopybook() throws Exception {
    String copybook = CopybookParserTest.resource("cobol/cust.cpy");
    String merge = CopybookParserTest.resource("cobol/merge.xml");
    // Runnable cannot throw checked exceptions, so any failure from main is rethrown unchecked and
    // shows up as a test error.
    String dump = CopybookParserTest.mainOutput(() -> {
      try {
        CopybookMergeUtil.main(new String[] {"-c", copybook, "-m", merge});
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // The merge adds a CUSTOMERS sequence group under the COBOL root, moves CUST-REC beneath it
    // and gives ITEMS a condition attribute.
    assertTrue(dump, dump.contains("<Field name=\"CUSTOMERS\" parent=\"COBOL\" groupType=\"sequence\""));
    assertTrue(dump, dump.contains("<Field name=\"CUST-REC\" parent=\"CUSTOMERS\""));
    assertTrue(dump, dump.contains("<Field name=\"ITEMS\" parent=\"CUST-REC\" condition="));
  }

  @Test
  public void aFieldTheCopybookLacksIsRefused() throws Exception {
    CopybookNode root = CopybookParserTest.parse("cobol/cust.cpy", false, "FIX");
    // The merge tree matches the copybook by element name: COBOL, then CUST-REC, then a child that
    // the parsed copybook does not have.
    Element merge = new Element("COBOL").addContent(
        new Element("CUST-REC").addContent(new Element("NO-SUCH-FIELD")));
    try {
      CopybookMergeUtil.merge(merge, root);
      fail("merged a field the copybook lacks");
    } catch (CopybookException e) {
      assertEquals(CopybookException.MERGE_FIELD_MISSING_ERROR, e.getErrorCode());
    }
  }
}
