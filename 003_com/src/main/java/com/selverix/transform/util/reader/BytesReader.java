package com.selverix.transform.util.reader;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.IOException;

/**
 * Wraps a byte buffer, a record stream or an IODIR reader behind one readBytes(). It keeps a side
 * buffer, so bytes read once can be replayed: BUFFER_START records them and BUFFER_USE replays
 * them.
 */
public class BytesReader
{
  /**
   * hold a bytes byte array
   */
  public static final int TYPE_BYTE = 1;
  /**
   * hold a bytes stream
   */
  public static final int TYPE_STREAM = 2;
  /**
   * hold a bytes record
   */
  public static final int TYPE_RECORD = 3;
  /**
   * hold a bytes pointing to an IODIR file
   */
  public static final int TYPE_IODIR = 4;

  /**
   * Commands for setBufferState(). The value last set decides which branch readBytes(int, int)
   * takes.
   */
  public static final int BUFFER_START = 1;
  public static final int BUFFER_USE = 2;
  public static final int BUFFER_USE_END = 3;
  public static final int BUFFER_END = 4;
  public static final int BUFFER_CLEAR = 5;

  /**
   * Encoding: ENCODING_SINGLE (single byte code set)
   *           ENCODING_DOUBLE (double byte code set)
   */
  public static final int ENCODING_SINGLE = 1;
  public static final int ENCODING_DOUBLE = 2;

  private static DebugContext dcBytesReader = Debug.getDC("com.selverix.transform.util.Cobol.DataParser.BytesReader");
  private static DebugContext dcReadBytes = Debug.getDC(dcBytesReader, "readBytes");

  /**
   * Type: TYPE_BYTE, TYPE_STREAM, TYPE_RECORD, TYPE_IODIR
   */
  protected int type = TYPE_BYTE;
  /**
   * Encoding for data: ENCODING_SINGLE (single byte code set)
   *                    ENCODING_DOUBLE (double byte code set)
   */
  protected int encoding = ENCODING_SINGLE;
  /**
   * A reader for reading data
   */
  protected IoDirDataReader ioDirReader = null;
  /**
   * A reader for reading data
   */
  protected RecordDataReader recordReader = null;
  /**
   * The data buffer
   */
  protected ByteRwBuffer byteReader = null;

  /**
   * The state of the internal buffer.
   * Values are BUFFER_START, BUFFER_USE, BUFFER_USE_END, BUFFER_END
   * or BUFFER_CLEAR
   */
  protected int bufferState = BUFFER_END;

  /**
   * Buffer use to hold pre-read data.
   */
  protected ByteRwBuffer buffer = new ByteRwBuffer();

  public BytesReader(ByteRwBuffer bb) {
    type = TYPE_BYTE;
    byteReader = bb;
  }
  public BytesReader(IoDirDataReader lr) {
    type = TYPE_IODIR;
    ioDirReader = lr;
  }
  public BytesReader(RecordDataReader rr) {
    type = TYPE_RECORD;
    recordReader = rr;
  }

  /**
   * Forwards to the wrapped source only. The side buffer's encoding is not changed.
   */
  public void setEncoding(int enc) {
    encoding = enc;
    switch(type) {
      case TYPE_BYTE:
        byteReader.setEncoding(encoding);
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        recordReader.setEncoding(encoding);
        break;
      case TYPE_IODIR:
        ioDirReader.setEncoding(encoding);
        break;
    }
  }

  public int getEncoding() {
    return encoding;
  }

  //------------------------------------------------------------
  // Reading functions
  //------------------------------------------------------------
  /**
   * Simplest command to read a number of bytes from the source.
   * Returns null if nothing is available.
   */
  public byte[] readBytes(int num) throws IOException
  {
    if (getAvailable() == 0) {
      return null;
    }
    return readBytes(num, -1);
  }

  /**
   * Read bytes from the current reader.
   * 1. If the startPos parameter is not -1, the bytes at startPos are
   *    taken from the buffer, reading from the source into the buffer
   *    when the buffer does not yet hold them.
   * 2. If the startPos parameter is -1:
   *    a. if bufferState==BUFFER_START (set by setBufferState())
   *       then bytes are buffered.
   *    b. If bufferState==BUFFER_USE then bytes are read from buffer.
   *    c. If bufferState==BUFFER_USE_END bytes are read from the buffer,
   *       then from the source, after which the state becomes BUFFER_END.
   *    d. If bufferState==BUFFER_END bytes are read from the source.
   */
  public byte[] readBytes(int num, int startPos) throws IOException
  {
    byte[] ret = null;
    // Fills any gap up to startPos first. For example, with 10 bytes buffered, startPos 14 and num
    // 4, 4 bytes are read to reach position 14, then 4 more are read and returned. Both reads are
    // appended. readFromSource() may return null, and append() ignores it.
    if (startPos != -1) {
      if (startPos + num > buffer.getCount()) {
        int diff = startPos - buffer.getCount();
        //1. continues reading from current location to diff
        if (diff > 0) {
          ret = readFromSource(diff);
          buffer.append(ret);
        }
        //2. read the bytes not yet buffered from source
        ret = readFromSource(diff < 0 ? num + diff : num);
        buffer.append(ret);
        if (diff < 0) {
          ret = buffer.getBytes(startPos, Math.min(num, buffer.getCount() - startPos));
        }
      }
      else {
        //2. return the sub array of size num
        ret = buffer.getBytes(startPos, num);
      }
    }
    //------------------------------------------------------------
    // from reserve (set by previous setBufferState(BUFFER_START)
    else if (bufferState == BUFFER_USE) {
      //------------------------------------------------------------
      // 1. Get up to num from the buffer.
      int left = buffer.getAvailable();
      // Source bytes are appended, not just returned, so a later BUFFER_USE replays them too. For
      // example, with 3 bytes left, num 5 and 2 from the source, 5 bytes are returned. With
      // nothing from the source, only 3 are returned.
      if (num > left) {
        int diff = num - left;

        //2. read from diff
        byte[] tmpBytes = readFromSource(diff);
        int readCount = 0;
        if (tmpBytes != null) {
          readCount = tmpBytes.length;
          buffer.append(tmpBytes);
        }

        ret = new byte[left + readCount];
        buffer.read(ret);
      }
      else {
        ret = new byte[num];
        buffer.read(ret);
      }
    }
    else if (bufferState == BUFFER_START) {
      // Bytes are both returned and recorded for later replay.
      ret = readFromSource(num);
      buffer.append(ret);
    }
    else if (bufferState == BUFFER_END) {
      // The side buffer is ignored, so bytes read here can never be replayed.
      ret = readFromSource(num);
    }
    else if (bufferState == BUFFER_USE_END) {
      // Unlike BUFFER_USE, source bytes here are not appended. For example, with 3 bytes left and
      // num 5, the result is those 3 bytes followed by 2 from the source.
      int left = buffer.getAvailable();
      if (num > left) {
        int diff = num - left;
        //2. read from num bytes from source
        byte[] tmpBytes = readFromSource(diff);
        int readCount = 0;
        if (tmpBytes != null) {
          readCount = tmpBytes.length;
        }
        // Get from buffer
        ret = new byte[left + readCount];
        buffer.read(ret);
        // Get from source
        if (tmpBytes != null) {
          System.arraycopy(tmpBytes, 0, ret, left, readCount);
        }

        // The order matters: BUFFER_CLEAR empties the side buffer, and BUFFER_END then becomes the
        // final state. BUFFER_END alone would leave the old bytes in place.
        setBufferState(BUFFER_CLEAR);
        setBufferState(BUFFER_END);
      }
      else {
        // When num is at most left, the state stays BUFFER_USE_END even if the buffer is now
        // empty. The next call then takes the branch above with left at 0.
        ret = new byte[num];
        buffer.read(ret);
      }
    }
    // With BUFFER_CLEAR or any unknown state, no branch runs and null is returned.
    return ret;
  }

  /**
   * Read (simple forward progress) bytes from current datasource.
   */
  public byte[] readFromSource(int num) throws IOException
  {
    byte[] ret = null;

    DebugContext dc = dcReadBytes;
    dc.entry();

    switch(type) {
      case TYPE_BYTE:
        // Always returns num bytes. If fewer are available, the tail is zero.
        ret = new byte[num];
        byteReader.read(ret);
        break;
      // TYPE_STREAM has no source and returns null.
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        ret = recordReader.readBytes(num);
        break;
      case TYPE_IODIR:
        // Returns at most num bytes, or null when the current record is exhausted.
        ret = ioDirReader.readBytes(num);
        if (dc.isEnabled(5)) {
          dc.log(5, "Read " + num + " number of bytes from ioDirReader");
        }
        if (dc.isEnabled(15)) {
          Debug.dump("readBytes from ioDirReader", 0L, ret);
        }
        break;
    }
    dc.exit();
    return ret;
  }

  //------------------------------------------------------------
  /**
   * For TYPE_IODIR reads the next record and returns its length,
   * otherwise returns 0.
   */
  public int getSourceEncoding() throws IOException {
    int ret = 0;
    switch(type) {
      case TYPE_BYTE:
        ret =  0;
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        ret = 0;
        break;
      case TYPE_IODIR:
        // Force read of the ioRecord now (to len)
        ret = ioDirReader.readLength();
        break;
    }
    return ret;
  }

  public int getAvailable() throws IOException {
    int ret = 0;
    if (bufferState != BUFFER_END) {
      ret = buffer.getAvailable();
    }

    switch(type) {
      case TYPE_BYTE:
        ret += byteReader.getAvailable();
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        ret += recordReader.getType();
        break;
      case TYPE_IODIR:
        ret += ioDirReader.getAvailable();
        break;
    }
    return ret;
  }

  /**
   * Acts on the source only and leaves the side buffer alone. The return value differs by type:
   * TYPE_BYTE and TYPE_IODIR return the new read position, while TYPE_RECORD returns the count
   * skipped by the stream.
   */
  public long skip(long num) throws IOException {
    switch(type) {
      case TYPE_BYTE:
        return byteReader.skip(num);
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        return recordReader.skip(num);
      case TYPE_IODIR:
        return ioDirReader.skip(num);
    }
    return 0L;
  }

  /**
   * Check to see if more data on stream
   */
  public boolean hasMore() {
    // Always false for TYPE_BYTE and TYPE_STREAM. For TYPE_IODIR, the next record is read now and
    // kept pending.
    boolean ret = false;
    switch(type) {
      case TYPE_BYTE:
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        ret = recordReader.hasMore();
        break;
      case TYPE_IODIR:
        ret = ioDirReader.hasNext();
        break;
    }

    return ret;
  }

  /**
   * State of the buffer (used to implement pre-reading of bytes).
   * Commands are:
   *   BUFFER_START   clears the buffer, following reads are buffered
   *   BUFFER_USE     rewinds the buffer, following reads come from it
   *   BUFFER_USE_END read from buffer then from source
   *   BUFFER_END     read from source only
   *   BUFFER_CLEAR   clears the buffer
   */
  public void setBufferState(int command) {
    // The command is stored as the state. After BUFFER_CLEAR, readBytes() returns null until
    // another state is set.
    bufferState = command;
    switch(bufferState) {
      case BUFFER_START:
        buffer.reset();
        break;
      case BUFFER_USE:
        // Only the read position returns to 0, so recorded bytes can be replayed any number of
        // times.
        buffer.rewind();
        break;
      case BUFFER_END:
        break;
      case BUFFER_CLEAR:
        buffer.reset();
        break;
    }
  }
  public int getBufferState() {
    return bufferState;
  }

  /**
   * Gets the count of data held by the IODIR reader; 0 for other types
   */
  public int getSourceCount() {
    int ret = 0;
    switch(type) {
      case TYPE_BYTE:
        ret = 0;
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        ret = 0;
        break;
      case TYPE_IODIR:
        ret = ioDirReader.getCount();
        break;
    }
    return ret;
  }

  public String describe() {
    StringBuffer sb = new StringBuffer();
    switch(type) {
      case TYPE_BYTE:
        sb.append("TYPE_BYTE");
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        sb.append("TYPE_RECORD");
        break;
      case TYPE_IODIR:
        sb.append("TYPE_IODIR");
        break;
    }
    switch(bufferState) {
      case BUFFER_START:
        sb.append(" BUFFER_START ");
        sb.append(buffer.describe());
        break;
      case BUFFER_USE:
        sb.append(" BUFFER_USE ");
        sb.append(buffer.describe());
        break;
      case BUFFER_USE_END:
        sb.append(" BUFFER_USE_END ");
        sb.append(buffer.describe());
        break;
      case BUFFER_END:
        sb.append(" BUFFER_END ");
        break;
      case BUFFER_CLEAR:
        sb.append(" BUFFER_CLEAR ");
        sb.append(buffer.describe());
        break;
      default:
        sb.append(new StringBuffer().append(" BUFFER_UNKNOWN [").append(bufferState).append("]").toString());
    }
    return sb.toString();
  }
  public String getContents() {
    String ret = null;
    switch(type) {
      case TYPE_BYTE:
        ret = byteReader.toString();
        break;
      case TYPE_STREAM:
        break;
      case TYPE_RECORD:
        ret = recordReader.getName();
        break;
      case TYPE_IODIR:
        ret = ioDirReader.getContents();
        break;
    }
    return ret;
  }

  private static void debug(Object obj) {
      System.out.println(new StringBuffer().
                               append("BytesReader-debug: ").
                               append(obj).toString());
  }
}
