/*
 * Declares the reader contract that LineDataReader implements, where readLength loads the next
 * line or record before readBytes hands out its bytes.
 */
package com.selverix.transform.util.reader;

import java.io.IOException;

/**
 * <p>Title: DataReader</p>
 *
 */
public interface DataReader
{
   public int readLength() throws IOException;
   public boolean hasNext();
   public byte[] readBytes(int num) throws IOException;
   public void setEncoding(int enc) ;
   public int getEncoding() ;
   public long skip(long num) throws IOException;
}
