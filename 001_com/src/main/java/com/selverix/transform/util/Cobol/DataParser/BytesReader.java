/*
 * Reads bytes from one of three sources, fixed by the constructor and recorded in type, and
 * dispatches every read, skip, record and encoding call to that source. On top of the source it
 * keeps a replay buffer, byteBuffer, driven by bufStatus through bufferCommand. Calling
 * bufferCommand(BUFFER_START) records everything read afterwards. Switching to BUFFER_USE or
 * BUFFER_USE_END then replays the recorded bytes before it goes back to the source. getNextBytes
 * with a start position treats byteBuffer as random-access storage and fills it from the source as
 * far as needed.
 */
package com.selverix.transform.util.Cobol.DataParser;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.IOException;

public class BytesReader
{

  public final static int TYPE_BYTE=1;
  public final static int TYPE_LINE=2;
  public final static int TYPE_RECORD=3;
  public final static int TYPE_IODIR=4;

  // state for buffer

  /**
   * Buffer is in start state. Bytes read from the stream are
   * appended to the buffer. Entering this state resets the buffer.
   */ 
  public final static int BUFFER_START=1;

  /**
   * Buffer is in use state. Reads come from the buffer until it is
   * exhausted, then from the stream, appending what is read to the
   * buffer. Entering this state rewinds the buffer read position.
   */ 
  public final static int BUFFER_USE=2;

  /**
   * Reads come from the buffer until it is exhausted, then from the
   * stream without appending to the buffer. Once the stream is reached
   * the buffer is cleared and the state changes to BUFFER_END.
   */ 
  public final static int BUFFER_USE_END=3;

  /**
   * Buffer is not currently being used. Buffering is disabled.
   * Just read from stream
   */ 
  public final static int BUFFER_END=4;

  /*
   * Reset buffer and status
   */ 
  public final static int BUFFER_CLEAR=5;

  public final static int NORMAL_INPUTSTREAM=1;
  public final static int D2E_INPUTSTREAM=2;

  private static DebugContext m_dc = Debug.getDC("com.selverix.transform.util.Cobol.DataParser.BytesReader");
  private static DebugContext m_dcReadBytes = Debug.getDC(m_dc, "readBytes");

  /**
   * Chooses which of the three source fields is set; the other two stay null.
   */
  protected int type=TYPE_BYTE;
  protected int encoding = 1;

  protected IODirDataReader ioDirReader = null;
  protected RecordDataReader recordReader = null;
  protected ByteRWBuffer byteReader = null;

  /**
   * Buffering is off until bufferCommand changes this state.
   */
  protected int bufStatus = BUFFER_END;
  protected ByteRWBuffer byteBuffer = new ByteRWBuffer();

  public BytesReader(ByteRWBuffer bb)
  {
    type=TYPE_BYTE;
    byteReader = bb;
  }
  
  public BytesReader(IODirDataReader dr)
  {
    type=TYPE_IODIR;
    ioDirReader = dr;
  }

  public BytesReader(RecordDataReader rr)
  {
    type=TYPE_RECORD;
    recordReader = rr;
  }

  public void setEncoding(int enc)
  {
    // Passes the encoding on to the active source so the source and this reader agree.
    encoding = enc;
    switch (type) {
    case TYPE_BYTE: byteReader.setEncoding(encoding); break;
    case TYPE_RECORD: recordReader.setEncoding(encoding); break;
    case TYPE_IODIR: ioDirReader.setEncoding(encoding); break;
    default:
    }
  }

  public int getEncoding()
  {
    return encoding;
  }

  public byte[] getNextBytes(int num) throws IOException
  {
    // An exhausted reader returns null here, while the two-argument form still attempts the read.
    if (available()==0) return null;
    return getNextBytes(num, -1);
  }

  public byte[] getNextBytes(int num, int startPos) throws IOException
  {
    byte[] ret=null;
    // A start position makes byteBuffer act as absolute storage, whatever the current bufStatus.
    if (startPos != -1) {
      if (startPos+num > byteBuffer.length()) {
        // Negative diff means startPos lies inside the buffer and only the tail is missing;
        // positive diff means there is a gap before startPos.
        int diff=startPos-byteBuffer.length();
        if (diff>0) {
          // Fills the gap so the buffer reaches startPos, e.g. length 10 and startPos 12 reads and
          // appends 2 bytes; the 5 bytes requested afterwards are then read, appended and
          // returned.
          ret = readBytes(diff);
          byteBuffer.append(ret);
        }
        if (diff<0) {
          // For example, length 10, startPos 8 and num 5 gives diff -2, so 3 bytes are read, and
          // the buffer then serves bytes 8 to 12.
          byteBuffer.append(readBytes(num+diff));
          ret = byteBuffer.getBytes(startPos, Math.min(num, byteBuffer.length()-startPos));
        } else {
          ret = readBytes(num);
          byteBuffer.append(ret);
        }
      } else {
        ret = byteBuffer.getBytes(startPos, num);
      }
    } else if (bufStatus == BUFFER_USE) {
      int left = byteBuffer.available();
      if (num > left) {
        // Replays what is left, reads only the shortfall from the source and appends it, so the
        // buffer keeps recording, e.g. 3 left and num 5 reads 2.
        int diff=num-left;
        byte[] tmpBytes=readBytes(diff);
        int readCount=0;
        if (tmpBytes != null) {
          readCount= tmpBytes.length;
          byteBuffer.append(tmpBytes);
        }

        // Sized by what was actually read, so the result can be shorter than num at the end of the
        // source.
        ret = new byte[left+readCount];
        byteBuffer.getNextBytes(ret);
      } else {
        ret = new byte[num];
        byteBuffer.getNextBytes(ret);
      }  
    } else if (bufStatus == BUFFER_START) {
      ret = readBytes(num);
      byteBuffer.append(ret);  
    } else if (bufStatus == BUFFER_END || bufStatus == BUFFER_CLEAR) {
      ret = readBytes(num);
    } else if (bufStatus == BUFFER_USE_END) {
      int left = byteBuffer.available();
      if (num > left) {
        int diff=num-left;
        byte[] tmpBytes=readBytes(diff);

        // Leftover buffered bytes come first, then the shortfall read from the source, which is
        // not appended because this state stops recording.
        int readCount = tmpBytes.length;

        ret = new byte[left+readCount];
        byteBuffer.getNextBytes(ret);
        System.arraycopy(tmpBytes, 0, ret, left, readCount);

        // Clearing before switching empties the buffer, so available() in BUFFER_END does not
        // count stale bytes.
        bufferCommand(BUFFER_CLEAR);
        // since no longer using buffer, make it
        // end so everything will be read from the
        // stream
        bufferCommand(BUFFER_END);
      } else {
        ret = new byte[num];
        byteBuffer.getNextBytes(ret);
      }  
    }

    return ret;
  }


  public byte[] readBytes(int num) throws IOException
  {
     byte[] ret=null;
     DebugContext dc = m_dcReadBytes;
     dc.entry();
     switch (type) {
       case TYPE_BYTE: 
         // Always returns num bytes for a byte source; if fewer are available, the trailing bytes
         // stay zero.
         ret = new byte[num];
         byteReader.getNextBytes(ret);
         break;
       case TYPE_RECORD: ret = recordReader.getNextBytes(num); break;
       case TYPE_IODIR: ret = ioDirReader.getNextBytes(num); 
                        if (dc.isEnabled(5)) {
                          dc.log(5, "Read "+num+" number of bytes from ioDirReader");
                        }
                        if (dc.isEnabled(15)) {
                          Debug.dump("readBytes from ioDirReader",0L,ret);
                        }
                        break;
     }
     dc.exit();
     return ret;
  }

  public int getNextRecord() throws IOException
  {
    int ret=0;
    switch (type) {
      case TYPE_BYTE: ret=0; break;
      case TYPE_RECORD: ret=0; break;
      // Only the IODir source advances records; other types return 0.
      case TYPE_IODIR: ret=ioDirReader.getNextRecord(); break;
    }
    return ret;
  }

  public int goNextRecord() throws IOException
  {
    int ret=0;
    switch (type) {
      case TYPE_BYTE: ret=0; break;
      case TYPE_RECORD: ret=0; 
                        // Record sources skip ahead but still report 0.
                        recordReader.skipToNextRecords();
                        break;
      case TYPE_IODIR: ret=ioDirReader.getNextRecord(); break;
    }
    return ret;
  }

  public int available() throws IOException
  {
    int ret=0;

    // Adds the buffered bytes not yet replayed in every state except BUFFER_END, then the bytes
    // left in the source.
    if (bufStatus != BUFFER_END) ret=byteBuffer.available();
    switch (type) {
      case TYPE_BYTE: ret+= byteReader.available(); break;
      case TYPE_RECORD: ret+=recordReader.available(); break;
      case TYPE_IODIR: ret+=ioDirReader.available(); break;
    }

    return ret;
  }

  public long skip(long num) throws IOException
  {
    // Skips in the source directly, without moving or consulting byteBuffer.
    switch (type) {
      case TYPE_BYTE: return byteReader.skip(num);
      case TYPE_RECORD: return recordReader.skip(num);
      case TYPE_IODIR: return ioDirReader.skip(num);
    }

    return 0;
  }

  public boolean hasNextRecord()
  {
    boolean ret=false;
    switch (type) {
      // A byte source has no records, so it always reports false.
      case TYPE_RECORD: return recordReader.hasNextRecord();
      case TYPE_IODIR: return ioDirReader.hasNextRecord();
    }
    return ret;
  }

  public void bufferCommand(int command)
  {
   // Stores the state first; BUFFER_USE_END and BUFFER_END keep the buffer contents as they are.
   bufStatus = command;
   switch(bufStatus) {
     case BUFFER_START:
        byteBuffer.reset();
        break;
     case BUFFER_USE:
        // rewind so the buffered bytes are read again
        byteBuffer.resetRead();
        break;
     case BUFFER_CLEAR: 
        byteBuffer.reset(); 
        break;
   }
  }

  public int getBufferStatus()
  {
   return bufStatus;
  }

  public int getCurRecordLen()
  {
    int ret=0;

    // Only the IODir source reports a record length; the others give 0.
    switch (type) {
      case TYPE_RECORD: ret=0; break;
      case TYPE_IODIR: ret=ioDirReader.getCurRecordLen(); break;
    }
   
    return ret;
  }

  public String dumpStatus()
  {
    StringBuffer sb = new StringBuffer();
    switch (type) {
      case TYPE_BYTE: sb.append("TYPE_BYTE"); break;
      case TYPE_RECORD: sb.append("TYPE_RECORD"); break;
      case TYPE_IODIR: sb.append("TYPE_IODIR"); break;
    }
    // The buffer state is shown in every state except BUFFER_END, where the buffer is not in play.
    switch(bufStatus) {
      case BUFFER_START:
        sb.append(" BUFFER_START ");
        sb.append(byteBuffer.dumpStatus());
        break;
      case BUFFER_USE:
        sb.append(" BUFFER_USE ");
        sb.append(byteBuffer.dumpStatus());
        break;
      case BUFFER_USE_END:
        sb.append(" BUFFER_USE_END ");
        sb.append(byteBuffer.dumpStatus());
        break;
      case BUFFER_END: sb.append(" BUFFER_END "); break;
      case BUFFER_CLEAR: 
        sb.append(" BUFFER_CLEAR ");
        sb.append(byteBuffer.dumpStatus());
        break;
      default: sb.append(" BUFFER_UNKNOWN ["+bufStatus+"]"); 
    }
    return sb.toString();
  }

  public String dumpCurData() 
  {
    String ret=null;
    switch (type) {
      // A byte source shows its whole written content as text, not just the unread part.
      case TYPE_BYTE: ret=byteReader.toString(); break;
      case TYPE_RECORD: ret=recordReader.dumpCurData(); break;
      case TYPE_IODIR: ret=ioDirReader.dumpCurData();
    }
    return ret;
  }
  
  private static void debug(Object obj)
  {
    System.out.println("BytesReader-debug: "+obj);
  }
}
