/*
 * Reads byte records from either a buffered byte stream or a D2E input stream into one reusable
 * buffer, m_dataBuf, and hands them out in pieces. getNextRecord loads a record into that buffer.
 * From a plain stream a record is a line split at CR, lfByte or CR followed by lfByte. From the
 * D2E stream it is one or more successive reads. getNextBytes, skip and available then consume
 * that buffer. hasNextRecord loads ahead and sets preRead, so the following getNextRecord reuses
 * that record instead of reading again. The static test methods and main print each record of a
 * file opened through an IO directive.
 */
package com.selverix.transform.util.Cobol.DataParser;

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

/*
 * reads directly from a BufferedInputStream, which externally is formed 
 * according to IO Directive.
 *  
 */
public class IODirDataReader
{
	public static final int DEFAULT_DATA_SIZE = 8192;

	public static final int UNKNOWN_RECORD_LEN = -100;

	private static DebugContext m_dc = 
			Debug.getDC("com.selverix.transform.util.Cobol.DataParser.IODirDataReader");
	
	protected BufferedInputStream input = null;

	protected ByteRWBuffer m_dataBuf = new ByteRWBuffer(DEFAULT_DATA_SIZE);
	
	/**
	 * Chosen by the constructor: the plain-stream constructors set the normal type and use input,
	 * while the D2E constructor sets the D2E type and leaves input null.
	 */
	protected int m_isType = BytesReader.NORMAL_INPUTSTREAM;  // 1-normal, 2--d2e

	private D2EInputStream m_d2eInputStream = null;

	/**
	 * Carries across calls the fact that the last line ended in CR, so a line-feed byte right
	 * after it is treated as part of that terminator.
	 */
	protected boolean skipLF = false;

	protected int encoding = 1;

	/**
	 * Switched by setEncoding: encoding 2 makes it 37, and every other value keeps 10.
	 */
	protected byte lfByte = 10;
	
	/**
	 * Set by hasNextRecord when it has already loaded the next record into m_dataBuf.
	 */
	protected boolean preRead = false;
	   
	public IODirDataReader (String fn)
		throws FileNotFoundException
	{
		FileInputStream fr = new FileInputStream(fn);
		this.input = new BufferedInputStream(fr);
		m_isType = BytesReader.NORMAL_INPUTSTREAM;
	}

	public IODirDataReader (InputStream is)
	{
		if (is instanceof BufferedInputStream)	
			this.input = (BufferedInputStream)is;
		else
			this.input = new BufferedInputStream(is);
		m_isType = BytesReader.NORMAL_INPUTSTREAM;
	}

	public IODirDataReader (D2EInputStream d2eInputStream)
	{
		m_d2eInputStream = d2eInputStream;
		m_isType = BytesReader.D2E_INPUTSTREAM;
	}

	public void setEncoding (int enc)
	{
		encoding = enc;
		// EBCDIC uses a different line feed byte
		if (this.encoding == 2)
			lfByte = 37;
		else
			lfByte = 10;
	}

	public int getEncoding ()
	{
		return this.encoding;
	}

	public int getNextRecord () 
		throws IOException
	{
		int bytesRead = 0;
		switch (m_isType)
		{
			case BytesReader.NORMAL_INPUTSTREAM:
			case BytesReader.D2E_INPUTSTREAM:
				// When hasNextRecord already loaded a record, the buffer is not reset and its
				// unread byte count is returned instead. Either way preRead is cleared, so the
				// following call reads a fresh record.
				if (!preRead)
				{
					m_dataBuf.reset();
					bytesRead = (m_isType == BytesReader.NORMAL_INPUTSTREAM) ? getNextRecordFromNormal() : getNextRecordFromD2E();
				}
				else
					bytesRead = m_dataBuf.available();

				this.preRead = false;

				break;
				
			default:
				break;
		}
		
		return bytesRead;
	}

	protected int getNextRecordFromD2E () throws IOException
	{
		DebugContext dc = m_dc;

		int bytesRead = 0;
		int totalBytesRead = 0;

		// Each pass reads into a fresh 8192-byte holder, and a read that fills it completely is
		// taken to mean more bytes of the same record follow. Example: reads of 8192 then 1808
		// stop the loop after the second and return 10000. A first read of 0 or -1 returns 0.
		do
		{
			ByteRWBuffer holderBuf = new ByteRWBuffer(IODirDataReader.DEFAULT_DATA_SIZE);
	
			bytesRead = m_d2eInputStream.read(holderBuf.getReferenceToBytes());
			if (bytesRead > 0)
				totalBytesRead += bytesRead;

			// append the bytes read to the data buffer
			if (bytesRead > 0)
			{
				holderBuf.setLength(bytesRead);
				m_dataBuf.append(holderBuf.getBytes());
				if(dc.isEnabled(15))
					Debug.dump("IODir record", 0L, holderBuf.getReferenceToBytes(), 0, bytesRead);
			}
		}
		while (bytesRead >= IODirDataReader.DEFAULT_DATA_SIZE);
		
		return totalBytesRead;
	}
	
	/**
	 * CR (13) or lfByte ends a line, and the terminator is not stored. Returns the buffer length,
	 * so an empty line gives 0; end of stream with no data gives -1.
	 */
	protected int getNextRecordFromNormal () throws IOException
	{
		// Example with the bytes A, B, CR, LF, C: the first call stores AB, stops at CR and
		// returns 2 with skipLF set. The second call drops the LF, stores C and returns 1 at end
		// of stream, and the third returns -1. Two line-feed bytes in a row give an empty line
		// returning 0.
		int c = input.read();

		// After a CR, this call drops the first byte it reads when it is the LF of a CR LF pair.
		if (skipLF)	//leading line feed code
		{
			skipLF = false;
			if (c == lfByte)
				c = input.read();
		}

	    while ((c != -1) && (c != 13) && (c != lfByte))
	    {
			byte b = (byte)c;
			m_dataBuf .append(b);

	        c = input.read();
	    }
			
	    if (c == 13)
	       	skipLF = true;

		int pos = m_dataBuf.length();
		if (pos == 0 && c == -1)
			return -1;
		return pos;
	}

	public byte[] getNextBytes(int num) throws IOException
	{
		// Returns null once the buffer is exhausted, and clamps the request to what remains: with
		// 5 bytes unread, asking for 8 yields a 5-byte array.
		int left = available();
		
		if (left == 0)
			return null;
      
		if (num > left)
			num = left;

     	byte[] ret = new byte[num];
     	
     	m_dataBuf.getNextBytes(ret);        
		return ret;
	}

	public boolean hasNextRecord()
	{
		int bytesCount = 0;
		
		switch (m_isType)
		{
			case BytesReader.NORMAL_INPUTSTREAM:
			case BytesReader.D2E_INPUTSTREAM:  // d2e
				try
				{
					// A record already loaded is reported by its buffer length; otherwise
					// getNextRecord loads one. Only a positive count sets preRead and returns
					// true, so an empty line, end of stream and any exception all give false.
					if (preRead)
						bytesCount = getCurRecordLen();
					else
						bytesCount = getNextRecord();

					if (bytesCount > 0)
					{
						preRead = true;
						return true;
					}
					else
						break;
				} catch (Exception e)
				{
					break;
				}
				
			default:
				break;
		}
		
        return false;
	}
	
	public long skip(long num) throws IOException
	{
		return m_dataBuf.skip(num);
	}

   public int available()
   {
   	   return m_dataBuf.available();
   }

   	public int getCurRecordLen()
   	{
   		return m_dataBuf.length();
   	}	
   
	protected String dumpCurData()
	{
		return m_dataBuf.toString();
	}
	   
	private static void debug (Object obj)
	{
		System.out.println("<D>IODirDataReader: " + obj);
	}

	protected static void normalTest (String[] args)
		throws Exception
	{
		String fn = args[0];
		IODirDataReader ldr = new IODirDataReader(fn);
		try
		{
			int lineLen = ldr.getNextRecord();
			// Loops until getNextRecordFromNormal signals -1. For an empty line getNextBytes
			// returns null, and an empty string is printed.
			while (lineLen >= 0)
			{
				byte[] theLine = ldr.getNextBytes(lineLen);
				debug(theLine == null ? "" : new String(theLine));
				lineLen = ldr.getNextRecord();
			}
		} finally
		{
			// input is non-null here because the file-name constructor always opens it.
			ldr.input.close();
		}
	}
	
	protected static void ioDirectiveTest (String ioDir, String file)
		throws Exception
	{
		IoUtility ioUtility = new IoUtility();
		D2EInputStream d2eIS = ioUtility.createInputStream(ioDir, file, "");
		
		try
		{
			IODirDataReader ldr = new IODirDataReader(d2eIS);
			int recNum = 1;
			while(ldr.hasNextRecord())
			{
				ldr.hasNextRecord();
				int bytesRead = ldr.getNextRecord();
				byte[] theLine = ldr.getNextBytes(bytesRead);
				debug("record " + recNum + ": " + new String(theLine));
				recNum += 1;
			}
		} finally
		{
			d2eIS.close();
		}
	}

	   public static void printCommandLine ()
	   {
	      StringBuffer sbuf = new StringBuffer();
	      sbuf.append("IODirReader -io <iodir> -f <filename>");
	      System.out.println(sbuf.toString());
	   }

	   public static void main (String[] args)
	   {
	      // At least two arguments are needed for -f and its file name; -io falls back to {crlf}
	      // when left out.
	      if (args.length < 2)
	      {
	         printCommandLine();
	         return;
	      }
	      StringOption iodirStr = new StringOption("-io", "{crlf}");
	      StringOption fn = new StringOption("-f");
	      CmdLineParser parser = new CmdLineParser();
	      parser.addOption(iodirStr);
	      parser.addOption(fn);
	      try
	      {
	         parser.parse(args);
	      } catch (CmdLineException e)
	      {
	         System.err.println(e.getMessage());
	         printCommandLine();
	         return;
	      }

	      try
	      {
	         ioDirectiveTest(iodirStr.value, fn.value);
	      } catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	   }

}
