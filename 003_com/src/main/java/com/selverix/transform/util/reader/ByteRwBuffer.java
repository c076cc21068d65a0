package com.selverix.transform.util.reader;

import java.io.IOException;

/**
 * ByteRWBuffer similar to java.lang.StringBuffer a byte version.
 * Use this like a StringBuffer. Position is current READ position.
 * Position is only read position
 */

public class ByteRwBuffer
{
   /**
    * Valid bytes are data[0..count). data.length is the capacity and may be larger than count.
    */
   private byte[] data;
   private int count;
   /**
    * Only read(), skip(), rewind() and reset() move readPos. Appends never change it, so bytes
    * appended after a read stay readable.
    */
   private int readPos;

   /**
    * Encoding of the data: 1 = single byte code set, 2 = double byte code set.
    */
   private int encoding = 1;

   public ByteRwBuffer()
   {
     this(1024);
   }

   public ByteRwBuffer(int length)
   {
     data = new byte[length];
   }

   public int getCount()
   {
      return count;
   }

   public int getCapacity()
   {
     return data.length;
   }

   public int getAvailable()
   {
      return count - readPos;
   }

   public void ensureCapacity(int minimumCapacity) 
   {
      if (minimumCapacity > data.length) {
        grow(minimumCapacity);
      }
   }

    private void grow(int minimumCapacity)
   {
       // The capacity at least doubles. For example, 1024 grows to 2050. A larger minimumCapacity
       // is used as is. If the doubling overflows to a negative value, Integer.MAX_VALUE is used
       // instead.
       int newCapacity = (data.length + 1) * 2;
       if (newCapacity < 0) {
         newCapacity = Integer.MAX_VALUE;
       } else if (minimumCapacity > newCapacity) {
         newCapacity = minimumCapacity;
       }

       byte newValue[] = new byte[newCapacity];
       // Only the first count bytes are carried over. Bytes past count are not kept.
       System.arraycopy(data, 0, newValue, 0, count);
       data = newValue;
   }

   //
   // StringBuffer Methods
   //

   /**
    * Copies num bytes starting at srcBegin of the valid data into dst,
    * starting at dstBegin.
    */
    public void getBytes(int srcBegin, int num, byte dst[], int dstBegin)
    {
      if (srcBegin < 0) {
        throw new ArrayIndexOutOfBoundsException(srcBegin);
      }
      // The range is checked against count, not against capacity, so only bytes that were appended
      // or set through setLength() can be copied.
      if ((num < 0) || (srcBegin + num > count)) {
        throw new ArrayIndexOutOfBoundsException(srcBegin + num);
      }
      System.arraycopy(data, srcBegin, dst, dstBegin, num);
    }

    public void getBytes(int srcBegin, int num, byte dst[]) {
      getBytes(srcBegin, num, dst, 0);
    }

    public byte[] toByteArray()
    {
      byte[] ret = new byte[count];
      getBytes(0, count, ret, 0);
      return ret;
    }

    /**
     * Retrieve the number of bytes, starting at srcBegin
    */
   public byte[] getBytes(int srcBegin, int num) {
     byte[] ret = new byte[num];
     getBytes(srcBegin, num, ret, 0);
     return ret;
   }

    /**
     * Read data (in bytes) from the data start at current ReadPos.
     * Return length of data read. The ReadPos is incremented by the
     * number of bytes read.
     **/
   public int read(byte[] ret) {
     int num = ret.length;
     int retNum = 0;
     // This is a short read when fewer than ret.length bytes remain. For example, count 10,
     // readPos 7 and ret.length 5 gives 3 bytes, and the rest of ret is left untouched.
     if (readPos + num > count) {
       retNum = count - readPos;
     }
     else {
       retNum = num;
     }
     getBytes(readPos, retNum, ret);

     readPos += retNum;
     return retNum;
   }

    /**
     * Append the byte array passed in to the data. Increment count
     * data may grow in size.
     */
   public void append(byte[] str) {
    if (str == null) {
      return;
    }
    int len = str.length;
    int newcount = count + len;
    // Increase capacity if needed
    if (newcount > data.length) {
      grow(newcount);
    }
    System.arraycopy(str, 0, data, count, len);
    count = newcount;
   }

    /**
     * Append the byte passed in to the data. Increment count
     * data may grow in size.
     */
   public void append(byte b) {
    int newcount = count + 1;
    // Increase capacity if needed
    if (newcount > data.length) {
      grow(newcount);
    }

      data[count++] = b;
   }

   //--------------------------------------------------
   // Position operators
   //--------------------------------------------------
   public long skip(long num) throws IOException {
     // Returns the new read position, not the number of bytes skipped.
     readPos += num;
     return readPos;
   }
   /**
    * Empties the data but keeps the array and its capacity.
    */
   public void reset() {
    readPos = 0;
    count = 0;
  }
   /**
    * set read position back to 0
    */
    public void rewind() {
      readPos = 0;
   }

   //--------------------------------------------------
   // internal stuff
   //
   // Encoding:
   //   1 : single byte code set
   //   2 : double byte code set
   //--------------------------------------------------
   public void setEncoding(int enc) {
     encoding = enc;
   }

   public int getEncoding() {
     return encoding;
   }

   public int getReadPos() {
     return readPos;
   }

   /**
    * Returns the backing array itself. Readers fill it directly and then call setLength() to mark
    * how much is valid.
    */
   public byte[] getBuffer() {
     return data;
   }

   public void setLength(int newLength) {
      if (newLength < 0) {
        throw new ArrayIndexOutOfBoundsException(newLength);
      }

      // Clamps to the capacity and never grows the array.
      if (newLength > data.length) {
        newLength = data.length;
      }

      count = newLength;
   }

   public String describe() {
     StringBuffer sb = new StringBuffer();

     sb.append(new StringBuffer().append("ByteRWBuffer count="). append(getCount()).toString());
     sb.append(new StringBuffer().append(" capacity="). append(getCapacity()).toString());
     sb.append(new StringBuffer().append(" readPos="). append(getReadPos()).toString());
     return sb.toString();
   }

   /**
    * Returns a string representation of the valid data.
    **/
   public String toString() {
      // Decodes with the platform default charset.
      return new String(data, 0, count);
   }

   public static void debug(Object obj) {
     System.out.println(new StringBuffer().append("<D>ByteRWBuffer: ").append(obj).toString());
   }
}
