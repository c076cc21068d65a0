package com.selverix.transform.util.reader;

import java.io.IOException;

/**
 * <p>Title: ByteSource</p>
 *  ByteSource does not define the source of the data.
 *
 */
public interface ByteSource
{
   /**
    * Offers the same calls as DataReader but without readLength(), so callers read bytes directly.
    */
   public boolean hasNext();
   public byte[] readBytes(int num) throws IOException;
   public void setEncoding(int enc) ;
   public int getEncoding() ;
   public long skip(long num) throws IOException;
}
