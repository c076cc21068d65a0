package com.selverix.transform.util.Cobol.DataParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.io.IoUtility;
import com.selverix.transform.util.Cobol.CopybookParserTest;

import org.junit.Test;

/**
 * The I/O directive reader hands out each record with its own length.
 */
public class IODirDataReaderTest {

  @Test
  public void readsEachRecordUnderAnIoDirective() throws Exception {
    String data = CopybookParserTest.resource("p4/cust-ascii.dat");
    IODirDataReader reader = new IODirDataReader(new IoUtility().createInputStream("{CRLF}", data, ""));
    for (String id : new String[] {"00042", "00043"}) {
      assertTrue(reader.hasNextRecord());
      assertEquals(45, reader.getNextRecord());
      assertTrue(new String(reader.getNextBytes(45)).startsWith(id));
      assertEquals(0, reader.available());
    }
    assertFalse(reader.hasNextRecord());
  }

  /** Lines ended by a CR alone keep their first byte; a CR LF pair still ends one line. */
  @Test
  public void readsLinesEndedByCarriageReturns() throws Exception {
    IODirDataReader reader = new IODirDataReader(new java.io.ByteArrayInputStream("AB\rCD\r\nEF".getBytes()));
    for (String line : new String[] {"AB", "CD", "EF"}) {
      assertEquals(2, reader.getNextRecord());
      assertEquals(line, new String(reader.getNextBytes(2)));
    }
  }
}
