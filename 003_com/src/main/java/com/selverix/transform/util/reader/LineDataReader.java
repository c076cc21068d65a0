package com.selverix.transform.util.reader;

import com.selverix.d2e.io.D2EInputStream;
import com.selverix.d2e.io.IoUtility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Description: Flexible reader. Initialize with filename, InputStream
 * or D2EInputStream and ready to go.
 */
public class LineDataReader implements DataReader
{
  /**
   * buffer size for this reader. Can read max this number of data each time.
   */
  public static final int BUFFER_SIZE = 8192;
  protected BufferedInputStream input = null;
  /**
   * Holds exactly one line or block. It is reset at the start of every readLength().
   */
  protected ByteRwBuffer buffer = new ByteRwBuffer(BUFFER_SIZE);
  // mode: 1 = simple line based input stream, 2= iodir
  protected int mode = 1;
  private D2EInputStream d2eInput = null;
  /**
   * Indicating if a carriage return is pending in the stream. Need
   * this to test to see if exists before trying to reading from stream.
   */
  protected boolean crPending = false;
  /**
   * Encoding: 1 = single byte code set, 2 = double byte code set.
   */
  protected int encoding = 1;

  // end of line byte (line feed, 37 for double byte encoding)
  protected byte eol = 10;

  public LineDataReader(String fn)
        throws FileNotFoundException
  {
    FileInputStream fr = new FileInputStream(fn);
    input = new BufferedInputStream(fr);
    mode = 1;
  }

  /**
   * This should be able to handle all streams being opened.
   */
  public LineDataReader(InputStream is)
  {
    if (is instanceof BufferedInputStream) {
      this.input = (BufferedInputStream) is;
    }
    else {
      input = new BufferedInputStream(is);
    }
    mode = 1;
  }

  /**
   * Use for iodir mode
   * @param d2eInputStream D2EInputStream
   */
  public LineDataReader(D2EInputStream d2eInputStream)
  {
    d2eInput = d2eInputStream;
    mode = 2;
  }

  public void setEncoding(int enc)
  {
    encoding = enc;
    if (encoding == 2) {
      eol = 37;
    }
    else {
      eol = 10;
    }
  }

  public int getEncoding()
  {
    return encoding;
  }

  /**
   * Based on mode setting, obtain the next record/line from the
   * input into the buffer and return its size.
   */
  public int readLength()
        throws IOException
  {
    int bytesRead = 0;
    // Resetting first means the buffer holds only the new record, with the read position back at
    // 0.
    buffer.reset();
    // A mode other than 1 or 2 returns 0, just as at end of input.
    switch (mode) {
      case 1:
        bytesRead = readLine();
        break;
      case 2:
        bytesRead = readBlock();
        break;
    }

    return bytesRead;
  }

  public int readBlock()
        throws IOException
  {
    // Reads straight into the backing array, so one block is at most BUFFER_SIZE bytes. On 0 or -1
    // the count stays 0 from the reset, and the value is returned unchanged.
    int bytesRead = this.d2eInput.read(buffer.getBuffer());
    if (bytesRead > 0) {
      buffer.setLength(bytesRead);
    }
    return bytesRead;
  }

  public int readLine()
        throws IOException
  {
    // After a line that ended in CR, the next call drops a following eol byte before starting. For
    // "AB\r\nCD" the calls give "AB" and then "CD", because the LF is dropped.
    int one = input.read();
    if (crPending) {
      crPending = false;
      if (one == eol) {
        one = input.read();
      }
    }
    // The terminator, whether CR, eol or end of stream, is never stored in the buffer.
    while ( (one != -1) && (one != 13) && (one != eol)) {
      byte two = (byte) one;
      buffer.append(two);
      one = input.read();
    }
    if (one == 13) {
      crPending = true;
    }
    // An empty line returns 0; end of stream with no data returns -1.
    int pos = buffer.getCount();
    if (pos == 0 && one == -1) {
      return -1;
    }
    return pos;
  }

  public byte[] readBytes(int num)
        throws IOException
  {
    byte[] ret = new byte[num];
    // The array always has length num. If the line holds fewer bytes, the tail stays zero.
    buffer.read(ret);
    return ret;
  }

  /**
   * Check to see if more data on stream. Reads the next record/line
   * into the buffer.
   */
  public boolean hasNext() {
    // This consumes the next line into the buffer. A following readLength() replaces it with the
    // line after it. Exceptions report false.
    boolean ret = false;
    try {
      int bytesRead = readLength();
      if (bytesRead > 0) {
        // read a record successfully
        return true;
      }
    }
    catch (Exception ex) {
    }

    return ret;
  }

  public long skip(long num)
        throws IOException
  {
    // Moves only within the current line and does not touch the stream.
    return buffer.skip(num);
  }

  /**
   * Closes the underlying line input stream, if any.
   */
  public void close()
        throws IOException
  {
    if (input != null) {
      input.close();
    }
  }

  //------------------------------------------------------------
  public static void debug(Object obj)
  {
    System.out.println(new StringBuffer().
                       append("LineDataReader-debug: ").
                       append(obj).toString());
  }

  public static void main(String[] args)
        throws Exception
  {
    String fn = args[0];

    LineDataReader ldr = new LineDataReader(fn);

    int lineLen = ldr.readLength();

    while (lineLen >= 0) {
      debug(new String(ldr.readBytes(lineLen)));
      lineLen = ldr.readLength();
    }
    ldr.close();
  }

  public static void dumpIoDir(String[] args)
        throws Exception
  {
    String ioDirAndFile = args[0];
    String ioDir = null;
    String file = null;

    // An argument such as "{x}name" splits at the last '}' into an ioDir of "{x}" and a file of
    // "name". Without a '{', the ioDir defaults to "{crlf}".
    if (ioDirAndFile.indexOf("{") >= 0) {
      int lastPos = ioDirAndFile.lastIndexOf('}');
      ioDir = ioDirAndFile.substring(0, lastPos + 1);
      file = ioDirAndFile.substring(lastPos + 1);
    }
    else {
      ioDir = "{crlf}";
      file = ioDirAndFile;
    }

    IoUtility ioUtility = new IoUtility();
    D2EInputStream d2eIS = ioUtility.createInputStream(ioDir, file, "");

    LineDataReader ldr = new LineDataReader(d2eIS);

    int bytesRead = 0;
    int recNum = 1;
    // Ends only on a negative length. Zero-length records are printed as empty lines.
    while (bytesRead >= 0) {
      bytesRead = ldr.readLength();
      if (bytesRead >= 0) {
        byte[] theLine = ldr.readBytes(bytesRead);
        debug(new String(theLine));
      }
      recNum++;
    }
    d2eIS.close();
  }

  public static void mainSafe(String[] args) {
    try {
      dumpIoDir(args);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
