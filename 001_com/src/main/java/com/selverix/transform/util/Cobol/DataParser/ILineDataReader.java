/*
 * Declares what a line-based reader offers: advancing lines, checking for records, reading bytes,
 * skipping and encoding.
 */
package com.selverix.transform.util.Cobol.DataParser;

import java.io.IOException;

public interface ILineDataReader
{

  public int getNextLine() throws IOException;
  public boolean hasNextRecord();

  public byte[] getNextBytes(int num) throws IOException;

  public void  setEncoding(int enc);
  public int   getEncoding();

  public long  skip(long num) throws IOException;
}
