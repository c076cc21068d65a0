/*
 * Exercises CopybookParser on copybook resources and on inline source. It covers the dump that
 * main prints, tree equality between the fixed and free source formats, field lengths and offsets,
 * offset lookup by path, and syntax and loop-expression errors. resource, mainOutput and parse are
 * shared helpers, and the merge test calls them too.
 */
package com.selverix.transform.util.Cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom.output.XMLOutputter;
import org.junit.Test;

/**
 * The copybook jobs: CopybookParser's dump, fixed and free source format, and a syntax error.
 */
public class CopybookParserTest {

  public static String resource(String name) throws Exception {
    // Turns the classpath resource into a file system path, since main and parse are given file
    // names rather than streams.
    return new File(CopybookParserTest.class.getClassLoader().getResource(name).toURI()).getPath();
  }

  public static String mainOutput(Runnable main) {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Output goes to an auto-flushing stream over the buffer. Restoring the original stream in
    // finally keeps a failing main from leaving later output captured.
    System.setOut(new PrintStream(buf, true));
    try {
      main.run();
    } finally {
      System.setOut(out);
    }
    return buf.toString();
  }

  static CopybookNode parse(String copybook, boolean is85, String format) throws Exception {
    CopybookParser parser = new CopybookParser();
    // The format type has to be set before parse, and it is derived from is85 and format through
    // CobolUtil.getCobolType.
    parser.setCopybookFormatType(CobolUtil.getCobolType(is85, format));
    return parser.parse(resource(copybook));
  }

  @Test
  public void dumpsTheStructureOfAFixedFormatCopybook() throws Exception {
    String path = resource("cobol/cust.cpy");
    String dump = mainOutput(() -> CopybookParser.main(new String[] {"-c", path}));
    assertTrue(dump, dump.contains("name=\"CUST-REC\""));
    assertTrue(dump, dump.contains("name=\"BALANCE\""));
    assertTrue(dump, dump.contains("pic=\"S9(5)V99\""));
    assertTrue(dump, dump.contains("name=\"PHONE_REDEFINES\""));
    assertTrue(dump, dump.contains("name=\"ACTIVE\""));
  }

  @Test
  public void fixedAndFreeFormatGiveTheSameTree() throws Exception {
    XMLOutputter out = new XMLOutputter();
    // Both trees are serialised to XML text, so any difference in names, attributes or nesting
    // between the fixed and free copies fails the comparison.
    String fixed = out.outputString(parse("cobol/cust.cpy", false, "FIX").toJDomElement());
    String free = out.outputString(parse("cobol/cust-free.cpy", true, null).toJDomElement());
    assertEquals(fixed, free);
  }

  @Test
  public void aRedefiningItemTakesNoRoomInTheRecord() throws Exception {
    CopybookNode rec = (CopybookNode) parse("cobol/cust.cpy", false, "FIX").getChildren().get(0);
    assertEquals(45, rec.getRuleFullLength());
    // getFullLength gives the offsets of the items after a REDEFINES group
    assertEquals(45, rec.getFullLength());
  }

  @Test
  public void aRepeatedDataNameKeepsItsOwnOffset() throws Exception {
    CopybookParser parser = new CopybookParser();
    parser.setCopybookFormatType((byte) 13);
    CopybookNode rec = (CopybookNode) parser.parse(new StringReader(
        "01 REC.\n   05 A PIC X(2).\n   05 A PIC X(3).\n")).getChildren().get(0);
    // The second A starts at offset 2 because the first A, PIC X(2), takes two bytes; the repeated
    // name must not make it share the first one's offset.
    assertEquals(2, ((CopybookNode) rec.getChildren().get(1)).getOffsetFromParent());
    // the fields of a clone, as the merge adds it, sit under the clone
    CopybookNode copy = (CopybookNode) rec.clone();
    assertEquals(2, ((CopybookNode) copy.getChildren().get(1)).getOffsetFromParent());
  }

  @Test
  public void aPathToAFieldTheRecordLacksIsRefused() throws Exception {
    CopybookNode root = parse("cobol/cust.cpy", false, "FIX");
    // postProcess runs over the whole tree before the lookup. The path asked for is the record's
    // own context string with a child name appended.
    CobolUtil.postProcess(root, null, null);
    CopybookNode rec = (CopybookNode) root.getChildren().get(0);
    try {
      CobolUtil.calcOffset(rec, rec.getContextStr() + "/NO-SUCH-FIELD", new CobolHelper());
      fail("found a field the record lacks");
    } catch (CobolException e) {
      assertEquals(CobolException.CUR_DEP_CONTEXT_ERROR, e.getErrorCode());
    }
  }

  @Test
  public void aSyntaxErrorNamesItsLineAndColumn() throws Exception {
    try {
      parse("cobol/bad.cpy", true, null);
      fail("bad copybook parsed");
    } catch (ParseException e) {
      // The message must name the offending token together with its line and column.
      assertTrue(e.getMessage(), e.getMessage().contains("\"VALU\" at line 3, column 27"));
    }
  }

  /** A loop expression whose root group is never closed is refused, not repeated without end. */
  @Test
  public void loopExpressionWithoutRootCloseIsRefused() throws Exception {
    // The expression opens a root group with [ and never closes it, so the constructor must throw
    // LoopExpException.
    try {
      new com.selverix.transform.util.Cobol.loop.LoopIterator("[(A)2");
      fail("unclosed root accepted");
    } catch (com.selverix.transform.util.Cobol.loop.LoopExpException expected) {
    }
  }
}
