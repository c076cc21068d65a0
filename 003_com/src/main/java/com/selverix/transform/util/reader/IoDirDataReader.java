package com.selverix.transform.util.reader;

import com.selverix.d2e.io.D2EInputStream;
import com.selverix.d2e.io.IoUtility;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.StringOption;

/**
 * <p>Description: Read line data (handle CRLF) or IODir style records
 * through a D2EInputStream.
 */
public class IoDirDataReader
{
  private static DebugContext dc =
  Debug.getDC("com.selverix.transform.util.Cobol.DataParser.IODirDataReader");

  /**
   * buffer size for this reader. Can read max this number of data each time.
   */
  public static final int BUFFER_SIZE = 8192;
  public static final int CODE_END = -100;
  protected BufferedInputStream input = null;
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
  /**
   * Set when hasNext() has already read a record, so the following
   * readLength() returns that record instead of reading a new one.
   */
  protected boolean recordPending = false;

  public IoDirDataReader(String fn)
        throws FileNotFoundException
  {
    FileInputStream fr = new FileInputStream(fn);
    input = new BufferedInputStream(fr);
    mode = 1;
  }
  /**
   * This should be able to handle all streams being opened.
   */
  public IoDirDataReader(InputStream is)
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
  public IoDirDataReader(D2EInputStream d2eInputStream)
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
   * In iodir mode a record already read by hasNext() is returned
   * instead of reading a new one.
   */
  public int readLength() throws IOException
  {

    int bytesRead = 0;
    switch (mode) {
      case 1:
        // Mode 1 ignores recordPending.
        buffer.reset();
        bytesRead = readLineFromStream();
        break;
      case 2:
        // The buffer is reset only when no record is pending. Otherwise the record read by
        // hasNext() would be lost.
        if (!recordPending)  {
          buffer.reset();
          bytesRead = readFromD2E();
        }
        else {
          // After a call to hasNext(), the buffer should contain
          // the data to be read via readLength() follow up
          // method call.
          bytesRead = buffer.getAvailable();
        }
        // The flag is cleared on both paths, so the next readLength() reads a new record.
        recordPending = false; // reset flag
        break;
    }

    return bytesRead;
  }

  protected int readFromD2E() throws IOException
  {
    DebugContext debugCtx = dc;
    // Reads straight into the backing array, so one record is at most BUFFER_SIZE bytes. On 0 or
    // -1 the count is not changed, and the value is returned unchanged.
    int bytesRead = this.d2eInput.read(buffer.getBuffer());
    if (bytesRead > 0) {
      if (debugCtx.isEnabled(15)) {
        Debug.dump("IODir record", 0L, buffer.getBuffer(), 0, bytesRead);
      }
      buffer.setLength(bytesRead);
    }
    return bytesRead;
  }

  protected int readLineFromStream()
        throws IOException
  {
    // After a line that ended in CR, a following line feed is dropped before starting. For
    // "AB\r\nCD" the calls give "AB" and then "CD".
    int one = input.read();
    if (crPending) {
      crPending = false;
      if (one == eol) {
        one = input.read();
      }
    }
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

  /**
   * Returns up to num bytes from the buffer, or null when no data
   * is available.
   * @param num int
   * @throws IOException
   * @return byte[]
   */
    public byte[] readBytes(int num) throws IOException {
      // Clamps to what remains. For example, 3 bytes left and num 10 gives a 3-byte array. Returns
      // null when the record is exhausted, so callers must check for it.
      int left = getAvailable();
      if (left == 0) {
        return null;
      }
      else if (num > left) {
        num = left;
      }
      byte[] ret = new byte[num];
      buffer.read(ret);
      return ret;
    }

  /**
   * Check to see if more data on stream. In iodir mode the next record
   * is read into the buffer and kept for the following readLength().
   */
  public boolean hasNext() {
    int bytesCount = 0;
    switch (mode) {
      case 1:
        // Mode 1 looks only at the current line and never reads ahead. Once the line is consumed,
        // this returns false until readLength() runs again.
        bytesCount = getAvailable();
        if (bytesCount > 0) {
          return true;
        }
        break;
      case 2:
        try {
          // Uses the count rather than the bytes available, so a pending record still counts after
          // part of it has been read.
          if (recordPending) {
            bytesCount = getCount();
          }
          else {
            // recordPending is false here, so this resets the buffer and reads a fresh record.
            bytesCount = readLength();
          }
          if (bytesCount > 0) {
            // read a record successfully, set flag
            recordPending = true;
            return true;
          }
        }
        catch (Exception ex) {
          // A read failure reports false and leaves recordPending unchanged.
          break;
        }
    }
    return false;
  }

    public long skip(long num)
        throws IOException
  {
    // Moves only within the current record.
    return buffer.skip(num);
  }

  /**
   * return what is available on the input buffer. If this value is zero
   * then try more readLength()
   */
  public int getAvailable() {
    return buffer.getAvailable();
  }

  /**
   * Note the buffer getCount() does not change until after
   * a successful readLength() call.
   */
  public int getCount() {
    return buffer.getCount();
  }
  protected String getContents() {
    // Decodes the current record with the platform default charset.
    return buffer.toString();
  }
  //------------------------------------------------------------
  private static void debug(Object obj) {
      System.out.println(new StringBuffer().
                               append("<D>IODirDataReader: ").
                               append(obj).toString());
  }

  protected static void dumpLines(String[] args)
                throws Exception
  {
    String fn = args[0];

    IoDirDataReader ldr = new IoDirDataReader(fn);
    try {
      int lineLen = ldr.readLength();

      // Stops at end of stream.
      while (lineLen >= 0) {
        byte[] theLine = ldr.readBytes(lineLen);
        debug(theLine == null ? "" : new String(theLine));
        lineLen = ldr.readLength();
      }
    }
    finally {
      ldr.input.close();
    }
  }

  protected static void dumpIoDir(String ioDir,
                                  String file)
        throws Exception
  {
    IoUtility ioUtility = new IoUtility();
    D2EInputStream d2eIS = ioUtility.createInputStream(ioDir, file, "");
    try {
      IoDirDataReader ldr = new IoDirDataReader(d2eIS);
      int bytesRead = 0;
      int recNum = 1;
      while (ldr.hasNext()) {
        // recordPending is already set here, so this call reads nothing and no record is skipped.
        ldr.hasNext();
        // Returns the pending record's remaining length and clears the flag.
        bytesRead = ldr.readLength();
        byte[] theLine = ldr.readBytes(bytesRead);
        debug("record " + recNum + ": " + new String(theLine));
        recNum++;
      }
    }
    finally {
      d2eIS.close();
    }
  }

  public static void printUsage()
  {
    System.out.println("IODirReader -io <iodir> -f <filename>");
  }

  public static void main(String[] args)
  {
    // With fewer than two arguments, -f cannot have a value.
    if (args.length < 2) {
      printUsage();
      return;
    }

    // -io defaults to "{crlf}" when the option is not given.
    StringOption iodirStr = new StringOption("-io", "{crlf}");
    StringOption fn = new StringOption("-f");

    CmdLineParser parser = new CmdLineParser();
    parser.addOption(iodirStr);
    parser.addOption(fn);

    try {
      parser.parse(args);
    }
    catch (CmdLineException e) {
      System.err.println(e.getMessage());
      printUsage();
      return;
    }

    try {
      dumpIoDir(iodirStr.value, fn.value);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
