/*
 * Runs COBOL-described data through the engine in both directions and checks the exact result. One
 * input test assembles the COBOL parser by hand: it copies the source's attributes and path
 * settings into the parser, attaches the running environment's error handler, and feeds the engine
 * through an InputHandler. Other input tests let SourceRun configure and parse in one step. Output
 * tests run a template on customers.xml into a stream, numbered files or in-memory results, and
 * compare the output with cust-ascii.dat. Several tests read cobol-out.mgp as text, replace one
 * fragment, and run the changed copy under the original file's URI, so that names relative to the
 * template still resolve.
 */
package com.selverix.transform.kernel.output;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.MultiResults;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.parser.COBOLParser;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.parser.SourceRun;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Source;
import com.selverix.transform.template.Variable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * COBOL as input and output of a mapping, run behind the licence gate: the parser and the
 * engine that ParserFactory and EngineFactory build after their checks.
 */
public class CobolEngineTest {

  @Test
  public void ebcdicRecordsUnderAnIoDirectiveAreMapped() throws Exception {
    TargetRun run = new TargetRun("cobol/cobol-in.mgp");
    StringWriter out = new StringWriter();
    // The output handler is pointed at a StringWriter before parsing, because parseImpl drives the
    // engine directly and no run call supplies a result.
    run.engine.getOutputHandler().setResult(new StreamResult(out));
    Configure config = run.template.getConfigure();
    // what TemplateTransformer.createParser sets after ParserFactory.createParser
    COBOLParser parser = (COBOLParser) ParserFactory.createCobolParser();
    Source source = run.template.getMapping().getSource();
    Map attrs = source.getAttrConfig();
    // Each source attribute from the template becomes a parser property under the same key, with
    // the value taken from its Variable.
    for (Iterator it = attrs.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      parser.setProperty(key, ((Variable) attrs.get(key)).getValue());
    }
    // Gives the parser the template's path mode and its location.
    parser.setProperty("FILEPATHS", Boolean.valueOf(config.isPathRelative()));
    parser.setProperty("TEMPLATESYSTEMID", config.getTemplateSystemID());
    parser.setErrorHandler(run.template.getRunningEnv().getErrorHandler());
    // Turns the parser's SAX events into engine input, which the engine writes through the output
    // handler set above.
    parser.setContentHandler(new InputHandler(run.engine, config));
    // The data file is given only as a URI string, with no stream or reader, so the parser opens
    // and reads its bytes itself.
    parser.parseImpl(new InputSource(TargetRun.resource("cobol/cust-ebcdic.dat").toURI().toString()));

    String xml = out.toString();
    // The errors list is the failure message, so a failure shows what went wrong.
    assertEquals(run.errors.toString(), 0, run.errors.size());
    assertTrue(xml, xml.contains("<Id>00042</Id>"));
    assertTrue(xml, xml.contains("<Balance>12345.67</Balance>"));
    assertTrue(xml, xml.contains("<Id>00043</Id>"));
    // The name keeps its trailing spaces, because the field is copied at its full width without
    // trimming.
    assertTrue(xml, xml.contains("<Name>JANE DOE  </Name>"));
    // The sign and the leading zeros of the amount are kept.
    assertTrue(xml, xml.contains("<Amount>+007.00</Amount>"));
  }

  @Test
  public void xmlIsWrittenAsCobolLines() throws Exception {
    TargetRun run = new TargetRun("cobol/cobol-out.mgp");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    run.run("cobol/customers.xml", new StreamResult(out));
    assertEquals(run.errors.toString(), 0, run.errors.size());
    // Compared byte for byte with the expected record file.
    assertArrayEquals(Files.readAllBytes(TargetRun.resource("cobol/cust-ascii.dat").toPath()),
        out.toByteArray());
  }

  /** A multi-file result with a file name writes each record to its numbered file. */
  @Test
  public void aMultiFileResultWritesNumberedFiles() throws Exception {
    File dir = Files.createTempDirectory("cobol").toFile();
    TargetRun run = new TargetRun("cobol/cobol-out.mgp");
    // Given a file name, MultiResults writes one file per record and adds _1, _2 before the
    // extension: out.dat becomes out_1.dat and out_2.dat.
    MultiResults result = new MultiResults(new File(dir, "out.dat").getPath());
    run.run("cobol/customers.xml", result);
    assertEquals(run.errors.toString(), 0, run.errors.size());
    // ISO-8859-1 maps each byte to exactly one char, so the joined texts of the two files equal
    // the expected text only when their bytes match.
    String records = new String(Files.readAllBytes(TargetRun.resource("cobol/cust-ascii.dat").toPath()), StandardCharsets.ISO_8859_1);
    assertEquals(records, new String(Files.readAllBytes(new File(dir, "out_1.dat").toPath()), StandardCharsets.ISO_8859_1)
        + new String(Files.readAllBytes(new File(dir, "out_2.dat").toPath()), StandardCharsets.ISO_8859_1));
  }

  /** An in-memory multi-result gets each record as its own byte array, framed by the I/O directive. */
  @Test
  public void anInMemoryMultiResultCollectsEachRecord() throws Exception {
    TargetRun run = new TargetRun("cobol/cobol-out.mgp");
    MultiResults result = new MultiResults();
    run.run("cobol/customers.xml", result);
    assertEquals(run.errors.toString(), 0, run.errors.size());
    String records = new String(Files.readAllBytes(TargetRun.resource("cobol/cust-ascii.dat").toPath()), StandardCharsets.ISO_8859_1);
    // One result per customer record.
    assertEquals(2, result.getResultCount());
    assertEquals(records, new String((byte[]) result.getResult(0), StandardCharsets.ISO_8859_1)
        + new String((byte[]) result.getResult(1), StandardCharsets.ISO_8859_1));
  }

  /** Numeric text in exponent form is refused, not copied into the numeric field. */
  @Test
  public void aNumberInExponentFormIsRefused() throws Exception {
    File template = TargetRun.resource("cobol/cobol-out.mgp");
    String changed = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)
        .replace("<mg:value-of select=\"/Customers/Customer/@id\"/>", "1e3");
    TargetRun run = new TargetRun(new StreamSource(new StringReader(changed), template.toURI().toString()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      run.run("cobol/customers.xml", new StreamResult(out));
      // Reached only if no SAXException was thrown; the message shows the bytes that were written.
      fail("1e3 was written as " + out.toString("ISO-8859-1"));
    } catch (SAXException e) {
      // Nothing reaches the stream once the value is refused.
      assertEquals(0, out.size());
    }
  }

  /** A missing outer occurrence is padded to the full size of the last one, inner table and its padding included. */
  @Test
  public void aNestedTableIsPaddedToItsOccurrenceSize() throws Exception {
    // Swaps in nested.cpy, changes every "false" attribute value to "true", and replaces the whole
    // COBOL body, from the first <COBOL> to the last </COBOL>, with one record. That record's
    // group holds an id and one inner table entry, both taken from the status attribute.
    String changed = new String(Files.readAllBytes(TargetRun.resource("cobol/cobol-out.mgp").toPath()),
        StandardCharsets.UTF_8).replace("cust.cpy", "nested.cpy").replace("\"false\"", "\"true\"").replaceAll("(?s)<COBOL>.*</COBOL>",
        "<COBOL><REC><GRP><G-ID><mg:value-of select=\"/Customers/Customer/@status\"/></G-ID>"
        + "<SUB><S><mg:value-of select=\"/Customers/Customer/@status\"/></S></SUB></GRP></REC></COBOL>");
    TargetRun run = new TargetRun(new StreamSource(new StringReader(changed),
        TargetRun.resource("cobol/cobol-out.mgp").toURI().toString()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    run.run("cobol/customers.xml", new StreamResult(out));
    assertEquals(run.errors.toString(), 0, run.errors.size());
    // Two records, each 8 bytes long before CR LF: two written characters followed by six zero
    // bytes of padding.
    assertEquals("AA\0\0\0\0\0\0\r\nCC\0\0\0\0\0\0\r\n", new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
  }

  @Test
  public void aTargetWithoutEncodingIsWrittenInAscii() throws Exception {
    // With the encoding attribute removed, the output must match the ASCII file, so ASCII is the
    // default.
    writesCustAscii("<mg:Attribute name=\"encoding\" value=\"ASCII\"/>", "");
  }

  /** A copybook with PACKED-DECIMAL where cust.cpy has COMP-3 writes the same bytes. */
  @Test
  public void packedDecimalIsWrittenAsComp3() throws Exception {
    // Every mention of cust.cpy is renamed to cust-packed.cpy.
    writesCustAscii("cust.cpy", "cust-packed.cpy");
  }

  /** cobol-out.mgp with one text replaced still writes customers.xml as cust-ascii.dat. */
  private static void writesCustAscii(String text, String replacement) throws Exception {
    File template = TargetRun.resource("cobol/cobol-out.mgp");
    String changed = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)
        .replace(text, replacement);
    // The original URI stays the system id, so a copybook named in the text is found beside the
    // template.
    TargetRun run = new TargetRun(new StreamSource(new StringReader(changed), template.toURI().toString()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    run.run("cobol/customers.xml", new StreamResult(out));
    assertEquals(run.errors.toString(), 0, run.errors.size());
    assertArrayEquals(Files.readAllBytes(TargetRun.resource("cobol/cust-ascii.dat").toPath()),
        out.toByteArray());
  }

  /** A kind whose condition fails inside a record's condition leaves the next record to its own bytes. */
  @Test
  public void eachRecordChoosesItsOwnKind() throws Exception {
    SourceRun source = new SourceRun("cobol/kinds-in.mgp");
    String xml = source.parse(source.configure(ParserFactory.createCobolParser()), SourceRun.input("cobol/kinds.dat"));
    // 12 lands in B and 34 in A, which shows that each record is matched to its kind separately.
    assertTrue(xml, xml.contains("<B>12</B>") && xml.contains("<A>34</A>"));
  }

  /** An exclusive group whose condition fails leaves the next record to be read. */
  @Test
  public void aFailedExclusiveGroupKeepsTheNextRecord() throws Exception {
    SourceRun source = new SourceRun("cobol/kinds-b-in.mgp");
    String xml = source.parse(source.configure(ParserFactory.createCobolParser()), SourceRun.input("cobol/kinds.dat"));
    // With kinds-b-in.mgp both values come out under A, so the failed group did not consume the
    // record that follows.
    assertTrue(xml, xml.contains("<A>12</A>") && xml.contains("<A>34</A>"));
  }
}
