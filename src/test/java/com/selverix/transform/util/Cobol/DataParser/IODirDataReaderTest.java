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
    String data = CopybookParserTest.resource("cobol/cust-ascii.dat");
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

  /** Back on single-byte data after double-byte data, a line feed ends a line again. */
  @Test
  public void singleByteEncodingAfterDoubleByteSplitsOnLineFeed() throws Exception {
    IODirDataReader reader = new IODirDataReader(new java.io.ByteArrayInputStream("AB\nCD".getBytes()));
    reader.setEncoding(2);
    reader.setEncoding(1);
    assertEquals(2, reader.getNextRecord());
    assertEquals("AB", new String(reader.getNextBytes(2)));
  }

  /** A record stream that delivers its bytes in small parts still gives whole records. */
  @Test
  public void recordReaderFillsARecordFromAStreamThatDeliversInParts() throws Exception {
    java.io.InputStream parts = new java.io.ByteArrayInputStream("00042ACME".getBytes()) {
      @Override
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 4));
      }

      @Override
      public synchronized int available() {
        return 0;
      }
    };
    assertEquals("00042ACME", new String(new RecordDataReader(parts).getNextBytes(9)));
  }
}
