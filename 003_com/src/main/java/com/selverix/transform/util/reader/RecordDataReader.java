package com.selverix.transform.util.reader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader for Record style data.
 * An object of this class is usually created with a FileInputStream
 * associated with it.
 * Encoding: 1 = single byte code set, 2 = double byte code set.
 */
public class RecordDataReader
{
  protected BufferedInputStream input = null;
  protected int encoding = 1;

  public RecordDataReader(String fn)
        throws FileNotFoundException
  {
    FileInputStream fr = new FileInputStream(fn);
    input = new BufferedInputStream(fr);
  }
  public RecordDataReader(InputStream is)
  {
    if (is instanceof BufferedInputStream) {
      input = (BufferedInputStream) is;
    }
    else {
      input = new BufferedInputStream(is);
    }
  }

  public void setEncoding(int enc) {
    encoding = enc;
  }

  public int getEncoding() {
    return encoding;
  }

  /**
   * available() counts only bytes readable without blocking, so a result of 0 ends iteration. An
   * exception from available() also counts as no more data.
   */
  public boolean hasMore() {
    int avail = 0;
    try {
      avail = input.available();
    }
    catch(Exception ex) {
    }

    return avail > 0;
  }

  public byte[] readBytes(int num)
        throws IOException
  {
    byte[] buf = new byte[num];
    // read() is repeated until num bytes are read or the stream ends. If the stream ends first,
    // buf keeps its length of num and its tail stays zero.
    int off = 0;
    while (off < num) {
      int n = input.read(buf, off, num - off);
      if (n < 0) {
        break;
      }
      off += n;
    }
    return buf;
  }

  public long skip(long num) throws IOException {
    return input.skip(num);
  }

  /**
   * Closes the underlying input stream, such as the file the name constructor opened.
   */
  public void close() throws IOException {
    input.close();
  }

  /**
   * Always 1. BytesReader adds this value in getAvailable() for TYPE_RECORD.
   */
  public int getType() {
    return 1;
  }
  public String getName() {
    return "";
  }

  //------------------------------------------------------------
  private static void debug(Object obj) {
      System.out.println(new StringBuffer().
                               append("<D>RecordDataReader: ").
                               append(obj).toString());
  }

  /**
   * Prints the file in chunks of 40 bytes until hasMore() turns false.
   */
  private static void selfTest(String[] args)
                throws Exception
  {
    String fn = args[0];
    RecordDataReader ldr = new RecordDataReader(fn);

    while (ldr.hasMore()) {
      debug(new String(ldr.readBytes(40)));
    }
    ldr.close();
  }
  public static void main(String[] args) {
  }
}
