/*
 * Growable byte array with a write end (m_count) and a separate read cursor (m_readPos). The
 * append methods add bytes at the write end and grow the array when needed, while getNextBytes and
 * skip move the read cursor forward. The getBytes variants read by absolute position and never
 * move the cursor. reset empties the buffer and rewinds the cursor, while resetRead only rewinds,
 * so the same bytes can be read again.
 */
package com.selverix.transform.util.Cobol.DataParser;

import java.io.IOException;

public class ByteRWBuffer
{
  /**
   * Backing array; its length is the capacity, and only the first m_count bytes hold data.
   */
  private byte[] m_value;
  private int m_count;
  private int m_readPos;
  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private int m_encoding = 1;
  

  public ByteRWBuffer()
  {
    this(1024);
  }

  public ByteRWBuffer(int length)
  {
    m_value = new byte[length];
  }

  public int length() 
  {
    return m_count;
  }

  public int capacity()
  {
    return m_value.length;
  }

  public int available()
  {
   return m_count-m_readPos;
  }

  public void ensureCapacity(int minimumCapacity)
  {
    if (minimumCapacity > m_value.length) {
    expandCapacity(minimumCapacity);
    }
  }

  private void expandCapacity(int minimumCapacity) {
    // Roughly doubles the capacity, e.g. 1024 becomes 2050; if a request of 3000 needs more, 3000
    // is used instead, and a negative int overflow is clamped to Integer.MAX_VALUE.
    int newCapacity = (m_value.length + 1) * 2;
    if (newCapacity < 0) {
    newCapacity = Integer.MAX_VALUE;
    } else if (minimumCapacity > newCapacity) {
    newCapacity = minimumCapacity;
    }

    byte newValue[] = new byte[newCapacity];
    // Only the m_count written bytes are carried over, and the cursor is unaffected.
    System.arraycopy(m_value, 0, newValue, 0, m_count);
    m_value = newValue;
  }

  public void getBytes(int srcBegin, int num, byte[] dst, int dstBegin)
  {
    if (srcBegin < 0) {
    throw new ArrayIndexOutOfBoundsException(srcBegin);
    }
    // A negative num, or a range ending past m_count, throws with srcBegin+num as the index.
    if ((num >=0) && (srcBegin+num <= m_count)) {
    System.arraycopy(m_value, srcBegin, dst, dstBegin, num);
    return;
    }
    throw new ArrayIndexOutOfBoundsException(srcBegin+num);
  }

  public void getBytes(int srcBegin, int num, byte[] dst)
  {
    getBytes(srcBegin, num, dst, 0);
  }

  public byte[] getBytes()
  {
    byte[] ret = new byte[m_count];
    getBytes(0, m_count, ret, 0);
    return ret;
  }

  public byte[] getBytes(int srcBegin, int num)
  {
    byte[] ret = new byte[num];
    getBytes(srcBegin, num, ret, 0);
    return ret;
  }

  public int getNextBytes(byte[] ret)
  {
    int num = ret.length;
    int retNum = 0;

    // Reads at most what is left, e.g. count 10, readPos 7, ret of length 5 copies 3 bytes, leaves
    // the last 2 slots of ret unchanged and returns 3.
    if (m_readPos+num > m_count) {
      retNum = m_count-m_readPos;
    } else {
      retNum = num;
    }
    getBytes(m_readPos, retNum, ret);
    m_readPos+=retNum;
    return retNum;
  }

  public void append(byte[] bytes)
  {
    if (bytes == null) {
    return;
    }
    int len = bytes.length;
    int newcount = m_count + len;
    if (newcount > m_value.length) {
    expandCapacity(newcount);
    }
    System.arraycopy(bytes, 0, m_value, m_count, len);
    m_count = newcount;
  }

  public void append(byte b)
  {
    int newcount = m_count + 1;
    if (newcount > m_value.length) {
    expandCapacity(newcount);
    }
    m_value[m_count++] = b;
  }

  public long skip(long num) throws IOException
  {
   // Moves the cursor by num cast to int and returns the new cursor position, not the number of
   // bytes skipped.
   m_readPos += (int)num;
   return m_readPos;
  }

  public void reset()
  {
    m_readPos = 0;
    m_count = 0;
  }

  public void resetRead()
  {
    m_readPos = 0;
  }

  public void setEncoding(int enc)
  {
    m_encoding = enc;
  }
  
  public int getEncoding()
  {
    return m_encoding;
  }

  public int getReadPos()
  {
    return m_readPos;
  }

  /**
   * Returns the live array, not a copy; after a later append grows the capacity, the buffer uses a
   * new array that this reference no longer sees.
   */
  public byte[] getReferenceToBytes()
  {
    return m_value;
  }

  public void setLength(int newLength)
  {
    // Sets the count of valid bytes without clearing data or moving the read cursor.
    if (newLength < 0) {
    throw new ArrayIndexOutOfBoundsException(newLength);
    }
    if (newLength > m_value.length) {
      // never grow past the current capacity
       newLength = m_value.length;
    }
    m_count = newLength;
  }

  public String dumpStatus()
  { 
    StringBuffer sb = new StringBuffer();
    sb.append("ByteRWBuffer count="+length());
    sb.append(" capacity="+capacity());
    sb.append(" readPos="+getReadPos());
    return sb.toString();
  }

  @Override
  public String toString()
  {
    // Decodes the written bytes with the platform default charset.
    return new String(m_value, 0, m_count);
  }

  public static void debug(Object obj)
  {
      System.out.println("<D>ByteRWBuffer: "+obj);
  }

}
