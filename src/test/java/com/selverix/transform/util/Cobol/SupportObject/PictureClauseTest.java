/*
 * Parses one-field copybooks and checks the lengths, signs and decimal places each node reports.
 * It then feeds raw bytes to CobolUtil.getValue and compares the text that comes back. Values go
 * the other way through constructComp3, testDataGen and CobolOutputHandler.writeNode, and their
 * bytes are compared directly.
 */
package com.selverix.transform.util.Cobol.SupportObject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.kernel.output.CobolOutputHandler;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.CopybookParser;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Picture clause rules: lengths, signs and decimals from the PIC and USAGE clauses, and the
 * values CobolUtil reads from data bytes (overpunched and separate signs, COMP-3 packing, binary).
 */
public class PictureClauseTest {

  static CopybookNode field(String clauses) throws Exception {
    CopybookParser parser = new CopybookParser();
    parser.setCopybookFormatType((byte) 13);
    // The clauses are placed on a level-05 item F under a level-01 group REC, so the returned node
    // is the only child of the only record.
    CopybookNode root = parser.parse(new StringReader("01 REC.\n   05 F " + clauses + ".\n"));
    CopybookNode rec = (CopybookNode) root.getChildren().get(0);
    return (CopybookNode) rec.getChildren().get(0);
  }

  @Test
  public void lengthsSignsAndDecimalsComeFromThePicture() throws Exception {
    CopybookNode packed = field("PIC S9(5)V99 COMP-3");
    // Packed decimal holds two digits a byte plus a sign nibble: seven digits and the sign make
    // eight nibbles, which is four bytes.
    assertEquals(4, packed.getDataLength());
    assertTrue(packed.isSigned());
    assertEquals(5, packed.getBeforeDecimalPoint());
    assertEquals(2, packed.getAfterDecimalPoint());

    assertEquals(5, field("PIC S9(3)V99").getDataLength());
    // SIGN IS LEADING SEPARATE gives the sign its own byte, so S9(3) takes four bytes instead of
    // three.
    assertEquals(4, field("PIC S9(3) SIGN IS LEADING SEPARATE").getDataLength());
    assertEquals(12, field("PIC X(09)XXX").getDataLength());
    assertEquals(9, field("PIC X(9)").getDataLength());
    assertFalse(field("PIC 9(4)").isSigned());
    // Binary sizes go by digit count: four digits fit in two bytes, five in four bytes, and twelve
    // need eight.
    assertEquals(2, field("PIC S9(3)V9 COMP").getDataLength());
    assertEquals(4, field("PIC 9(5) BINARY").getDataLength());
    assertEquals(8, field("PIC S9(12) COMPUTATIONAL-4").getDataLength());
  }

  @Test
  public void signedDisplayValues() throws Exception {
    // The overpunched last byte carries both the sign and the last digit. N is minus five, so
    // 1234N with two decimals reads -123.45, and { is plus zero.
    assertEquals("-123.45", CobolUtil.getValue("1234N".getBytes(), field("PIC S9(3)V99"), 1));
    assertEquals("+007.00", CobolUtil.getValue("0070{".getBytes(), field("PIC S9(3)V99"), 1));
    assertEquals("-012", CobolUtil.getValue("-012".getBytes(),
        field("PIC S9(3) SIGN IS LEADING SEPARATE"), 1));
    // With a trailing separate sign, the sign byte follows all five digits, so 12345- reads
    // -123.45.
    assertEquals("-123.45", CobolUtil.getValue("12345-".getBytes(),
        field("PIC S9(3)V99 SIGN IS TRAILING SEPARATE"), 1));
    // EBCDIC: the overpunch N of -5 is 0xD5
    assertEquals("-123.45", CobolUtil.getValue(new byte[] {(byte) 0xF1, (byte) 0xF2, (byte) 0xF3,
        (byte) 0xF4, (byte) 0xD5}, field("PIC S9(3)V99"), 2));
    // a last digit that is no overpunch code is a data error, not a value
    try {
      // fail takes the returned value as its message, so a value returned instead of an exception
      // fails the test.
      fail(CobolUtil.getValue("12345".getBytes(), field("PIC S9(3)V99"), 1));
    } catch (CobolException e) {
      assertEquals("603-0006", e.getErrorCode());
    }
  }

  @Test
  public void packedDecimalValues() throws Exception {
    CopybookNode decimal = field("PIC S9(5)V99 COMP-3");
    // Each nibble is a digit and the last nibble is the sign. 1234567 with C, positive, and two
    // decimals gives 12345.67; 0003157 with D gives -31.57 once the leading zeros drop.
    assertEquals("12345.67", CobolUtil.getValue(new byte[] {0x12, 0x34, 0x56, 0x7C}, decimal, 1));
    assertEquals("-31.57", CobolUtil.getValue(new byte[] {0x00, 0x03, 0x15, 0x7D}, decimal, 1));
    assertEquals("-123", CobolUtil.getValue(new byte[] {0x12, 0x3D}, field("PIC S9(3) COMP-3"), 1));
    // Packing -123.45 gives digits 12345 and sign D in three bytes. 12.34 has four digits plus the
    // sign, so a leading zero nibble pads it to 01 23 4C.
    assertArrayEquals(new byte[] {0x12, 0x34, 0x5D}, CobolUtil.constructComp3("-123.45"));
    assertArrayEquals(new byte[] {0x01, 0x23, 0x4C}, CobolUtil.constructComp3("12.34"));
  }

  @Test
  public void packingADoubleThatPrintsInExponentForm() throws Exception {
    // Double.toString prints 1.0E7 in exponent form, yet the packed result must match the one for
    // the plain decimal string.
    assertArrayEquals(CobolUtil.constructComp3("10000000.0"), CobolUtil.constructComp3(1.0E7));
  }

  @Test
  public void generatedEbcdicDataIsPaddedWithEbcdicSpaces() throws Exception {
    File in = File.createTempFile("gen", ".xml");
    File out = File.createTempFile("gen", ".dat");
    in.deleteOnExit();
    out.deleteOnExit();
    Files.writeString(in.toPath(),
        "<COBOL encode=\"EBCDIC\" type=\"recordbreak\"><REC><F len=\"3\">A</F></REC></COBOL>");
    CobolUtil.testDataGen(in.getPath(), out.getPath());
    // The value A fills one of the three bytes with its EBCDIC code 0xC1, and the other two are
    // EBCDIC spaces, 0x40.
    assertArrayEquals(new byte[] {(byte) 0xC1, 0x40, 0x40}, Files.readAllBytes(out.toPath()));
  }

  @Test
  public void binaryValuesAreReadAndWrittenBack() throws Exception {
    CopybookNode signed = field("PIC S9(3)V99 COMP");
    byte[] bytes = {(byte) 0xFF, (byte) 0xFF, (byte) 0xCF, (byte) 0xC7}; // -12345
    assertEquals("-123.45", CobolUtil.getValue(bytes, signed, 2));
    // Read as unsigned, the two low bytes 0xCFC7 come out as 53191 rather than a negative number.
    assertEquals("53191", CobolUtil.getValue(new byte[] {(byte) 0xCF, (byte) 0xC7},
        field("PIC 9(4) COMP"), 1));

    Element value = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
        .createElement("F");
    value.setTextContent("-123.45");
    var out = new CobolOutputHandler(null) {
      byte[] written() {
        return buffer.toByteArray();
      }
    };
    out.writeNode(signed, value);
    // Writing -123.45 back through the signed binary field must reproduce the four bytes read
    // above.
    assertArrayEquals(bytes, out.written());
  }
}
