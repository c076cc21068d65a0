/*
 * Runs COBOLParser's command-line main with a copybook (-c), a data file (-d) and optional -e and
 * -t options, and checks field values in the XML that main prints. The printed output is captured
 * through CopybookParserTest.mainOutput. One test reads the same records from an ASCII file and an
 * EBCDIC file, and others read binary fields, show that a PACKED-DECIMAL copybook gives output
 * identical to cust.cpy, and skip a record whose signed field cannot be read.
 */
package com.selverix.transform.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.util.Cobol.CopybookParserTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The data job: COBOLParser turns ASCII line data, EBCDIC records, binary and packed fields into
 * XML.
 */
public class COBOLParserTest {

  /**
   * The arguments go straight to main, and the text main printed comes back as the result.
   */
  static String run(String... args) {
    return CopybookParserTest.mainOutput(() -> COBOLParser.main(args));
  }

  @Test
  public void turnsAsciiLinesAndEbcdicRecordsIntoXml() throws Exception {
    String copybook = CopybookParserTest.resource("cobol/cust.cpy");
    // The same copybook reads both data files, and only the EBCDIC file is given -e EBCDIC and -t
    // 2.
    String ascii = run("-c", copybook, "-d", CopybookParserTest.resource("cobol/cust-ascii.dat"));
    String ebcdic = run("-c", copybook, "-d", CopybookParserTest.resource("cobol/cust-ebcdic.dat"),
        "-e", "EBCDIC", "-t", "2");
    // Both outputs must yield the same values, so every assertion runs against each of them.
    for (String xml : new String[] {ascii, ebcdic}) {
      // Slicing from the first "00043" means the later assertions can only match the record that
      // follows it. If that text were absent, indexOf would return -1 and substring would throw.
      String second = xml.substring(xml.indexOf("00043"));
      assertTrue(xml, xml.contains("<CUST-NAME>JOHN SMITH</CUST-NAME>"));
      assertTrue(xml, xml.contains("<BALANCE>12345.67</BALANCE>"));
      assertTrue(xml, xml.contains("<AMOUNT>-123.45</AMOUNT>"));
      assertTrue(xml, xml.contains("<DISCOUNT>-012</DISCOUNT>"));
      assertTrue(xml, xml.contains("<ITEM-CODE>CD2</ITEM-CODE>"));
      assertTrue(xml, xml.contains("<PHONE-N>555123</PHONE-N>"));
      assertTrue(second, second.contains("<BALANCE>-31.57</BALANCE>"));
      assertTrue(second, second.contains("<AMOUNT>+007.00</AMOUNT>"));
      assertTrue(second, second.contains("<PHONE>A1B2C3</PHONE>"));
    }
  }

  @Test
  public void readsBinaryFields() throws Exception {
    String xml = run("-c", CopybookParserTest.resource("cobol/bin.cpy"),
        "-d", CopybookParserTest.resource("cobol/bin.dat"), "-t", "2");
    // The same slicing ties the second-record assertions to the text from "B002" onward.
    String second = xml.substring(xml.indexOf("B002"));
    assertTrue(xml, xml.contains("<QTY>1234</QTY>"));
    assertTrue(xml, xml.contains("<TOTAL>-12345.67</TOTAL>"));
    assertTrue(second, second.contains("<QTY>7</QTY>"));
    assertTrue(second, second.contains("<TOTAL>500.00</TOTAL>"));
  }

  /** PACKED-DECIMAL is COMP-3 under its other name: the same record bytes read the same. */
  @Test
  public void readsPackedDecimalAsComp3() throws Exception {
    String data = CopybookParserTest.resource("cobol/cust-ebcdic.dat");
    String packed = run("-c", CopybookParserTest.resource("cobol/cust-packed.cpy"), "-d", data,
        "-e", "EBCDIC", "-t", "2");
    assertTrue(packed, packed.contains("<BALANCE>-31.57</BALANCE>"));
    // Comparing the whole output shows the two copybooks read every field of the record alike, not
    // only BALANCE.
    assertEquals(run("-c", CopybookParserTest.resource("cobol/cust.cpy"), "-d", data,
        "-e", "EBCDIC", "-t", "2"), packed);
  }

  /** A signed field with no overpunch code is a data error: its record is skipped, not given the error text. */
  @Test
  public void skipsARecordWhoseSignedFieldCannotBeRead() throws Exception {
    File data = File.createTempFile("cust", ".dat");
    data.deleteOnExit();
    // ISO-8859-1 maps each byte to one char and back, so the round trip leaves every byte other
    // than the replaced ones unchanged.
    String ascii = new String(Files.readAllBytes(new File(CopybookParserTest.resource("cobol/cust-ascii.dat")).toPath()), StandardCharsets.ISO_8859_1);
    // Replacing "1234N" with "12345" changes the signed field of the first record so that it ends
    // in a plain digit.
    Files.write(data.toPath(), ascii.replace("1234N", "12345").getBytes(StandardCharsets.ISO_8859_1));
    String xml = run("-c", CopybookParserTest.resource("cobol/cust.cpy"), "-d", data.getPath());
    // The first record must be gone entirely while the next one is still printed, with the name
    // field keeping its fixed-width trailing blanks.
    assertTrue(xml, !xml.contains("JOHN SMITH") && xml.contains("<CUST-NAME>JANE DOE  </CUST-NAME>"));
  }
}
