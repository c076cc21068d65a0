/*
 * Reads lines as byte records from a buffered byte stream or a D2E input stream into the reusable
 * buffer m_lineBuf. Each getNextLine clears the buffer and loads one line, splitting a plain
 * stream at CR, lfByte or CR followed by lfByte, or collecting successive D2E reads. getNextBytes
 * and skip then consume that line. hasNextRecord itself loads the line, so callers test it and
 * then take bytes without another getNextLine. The static tests and main print the lines of a
 * file.
 */
package com.selverix.transform.util.Cobol.DataParser;

import com.selverix.d2e.io.D2EInputStream;
import com.selverix.d2e.io.IoUtility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/*
 * reads directly from a BufferedInputStream, which externally is formed 
 * according to IO Directive.
 *  
 */
public class LineDataReader
	implements ILineDataReader
{

	public static final int DEFAULT_LINE_SIZE = 8192;
	
	protected BufferedInputStream input = null;

	protected ByteRWBuffer m_lineBuf = new ByteRWBuffer(DEFAULT_LINE_SIZE);
	
	/**
	 * Set by the constructor: the D2E constructor leaves input null, and the others leave
	 * m_d2eInputStream null.
	 */
	protected int m_isType = BytesReader.NORMAL_INPUTSTREAM;  // 1-normal, 2--d2e

	private D2EInputStream m_d2eInputStream = null;

	/**
	 * Remembers that the previous line ended in CR, so the next call can drop a following
	 * line-feed byte.
	 */
	protected boolean skipLF = false;

	protected int encoding = 1;

	protected byte lfByte = 10;

	public LineDataReader (String fn)
		throws FileNotFoundException
	{
		FileInputStream fr = new FileInputStream(fn);
		this.input = new BufferedInputStream(fr);
		m_isType = BytesReader.NORMAL_INPUTSTREAM;
	}

	public LineDataReader (InputStream is)
	{
		if (is instanceof BufferedInputStream)	
			this.input = (BufferedInputStream)is;
		else
			this.input = new BufferedInputStream(is);
		m_isType = BytesReader.NORMAL_INPUTSTREAM;
	}

	public LineDataReader (D2EInputStream d2eInputStream)
	{
		m_d2eInputStream = d2eInputStream;
		m_isType = BytesReader.D2E_INPUTSTREAM;
	}

	@Override
	public void setEncoding (int enc)
	{
		encoding = enc;
		// EBCDIC uses a different line feed byte
		if (this.encoding == 2)
			lfByte = 37;
		else
			lfByte = 10;
	}

	@Override
	public int getEncoding ()
	{
		return this.encoding;
	}

	@Override
	public int getNextLine () 
		throws IOException
	{
		// The reset happens before dispatch, so any unread bytes of the previous line are
		// discarded on every call.
		m_lineBuf.reset();
		int bytesRead = 0;
		
		switch (m_isType)
		{
			case BytesReader.NORMAL_INPUTSTREAM:
				bytesRead = getNextLineFromNormal();
				break;
			
			case BytesReader.D2E_INPUTSTREAM:
				bytesRead = getNextLineFromD2E();
				break;
			
			default:
				break;
		}
		
		return bytesRead;
	}

	public int getNextLineFromD2E () throws IOException
	{
		int bytesRead = 0;
		int totalBytesRead = 0;

		do
		{
		ByteRWBuffer holderBuf = new ByteRWBuffer(LineDataReader.DEFAULT_LINE_SIZE);
	
		bytesRead = m_d2eInputStream.read(holderBuf.getReferenceToBytes());
		// A first read of -1 is added to the zero total, so end of stream returns -1. Later reads
		// of -1 or 0 are not added and end the loop. Example: reads of 8192 then -1 return 8192,
		// and a lone first read of 0 returns 0.
		if (bytesRead > 0 || totalBytesRead == 0)
			totalBytesRead += bytesRead;

		// append the bytes read to the line buffer
		if (bytesRead > 0)
		{
			holderBuf.setLength(bytesRead);
			m_lineBuf.append(holderBuf.getBytes());
		}
		}
		while (bytesRead >= LineDataReader.DEFAULT_LINE_SIZE);
		
		return totalBytesRead;
	}
	
	/**
	 * CR (13) or lfByte ends a line and is not stored. An empty line returns 0; end of stream with
	 * no data returns -1.
	 */
	public int getNextLineFromNormal () throws IOException
	{
		// Example: the bytes A, CR, LF, B give A with length 1, then B with length 1, then -1. The
		// LF is dropped only because the CR before it set skipLF.
		int c = input.read();

		// Set by a CR ending the previous line; the first byte read now is dropped if it is its LF.
		if (skipLF)	//leading line feed code
		{
			skipLF = false;
			if (c == lfByte)
				c = input.read();
		}

	    while ((c != -1) && (c != 13) && (c != lfByte))
	    {
			byte b = (byte)c;
			m_lineBuf .append(b);

	        c = input.read();
	    }
			
	    if (c == 13)
	       	skipLF = true;

		int pos = m_lineBuf.length();
		if (pos == 0 && c == -1)
			return -1;
		return pos;
	}

	@Override
	public byte[] getNextBytes(int num) throws IOException
	{
      // The array is sized from num alone, so callers pass the count just returned by getNextLine.
      byte[] ret = new byte[num];
      m_lineBuf.getNextBytes(ret);        
	  return ret;
	}

	@Override
	public boolean hasNextRecord()
	{
        boolean ret = false;
        try
        {
			// Reading here moves the line into m_lineBuf; a later getNextLine would reset the
			// buffer and move past it. An empty line, end of stream or an exception all give
			// false.
			int bytesRead = getNextLine();      // one trip reading
			return (bytesRead > 0);
		} catch (Exception e)
		{
		}
		
        return ret;
	}
	
	@Override
	public long skip(long num) throws IOException
	{
		return m_lineBuf.skip(num);
	}
	
	/**
	 * Closes the underlying line input stream, if any.
	 */
	public void close () throws IOException
	{
		// Only the plain stream is closed. With the D2E constructor input is null, so
		// ioDirectiveTest closes the D2E stream itself.
		if (input != null)
			input.close();
	}

	public static void debug (Object obj)
	{
		System.out.println("LineDataReader-debug: " + obj);
	}

	public static void normalTest (String[] args)
		throws Exception
	{
		String fn = args[0];
		LineDataReader ldr = new LineDataReader(fn);
		int lineLen = ldr.getNextLine();
		// Stops at -1 from getNextLineFromNormal; empty lines return 0 and print as empty strings.
		while (lineLen >= 0)
		{
			debug(new String(ldr.getNextBytes(lineLen)));
			lineLen = ldr.getNextLine();
		}
		ldr.close();
	}
	
	public static void ioDirectiveTest (String[] args)
		throws Exception
	{
		// assume the format of args is : {crlf}d1.txt
		String ioDirAndFile = args[0];
		String ioDir;
		String file;

		if (ioDirAndFile.indexOf("{") >= 0)
		{
			// Everything up to the last '}' is the directive: {crlf}d1.txt splits into {crlf} and
			// d1.txt.
			int lastPos = ioDirAndFile.lastIndexOf('}');
		 	ioDir = ioDirAndFile.substring(0, lastPos+1);
		 	file = ioDirAndFile.substring(lastPos+1);
		}
		else
		{
			ioDir = "{crlf}";
			file = ioDirAndFile;
		}
		
		IoUtility ioUtility = new IoUtility();
		D2EInputStream d2eIS = ioUtility.createInputStream(ioDir, file, "");
		
		LineDataReader ldr = new LineDataReader(d2eIS);
		
		int bytesRead = 0;
		int recNum = 1;
		// Ends when getNextLine returns a negative count, which on the D2E path happens only when
		// a line's first read returns -1.
		while(bytesRead >= 0)
		{
			bytesRead = ldr.getNextLine();
			
			if (bytesRead >= 0)
			{
				byte[] theLine = ldr.getNextBytes(bytesRead);
				debug(new String(theLine));
			}
			
			recNum += 1;
		}
		d2eIS.close();
	}

	public static void main (String[] args)
	{
		try
		{
			ioDirectiveTest(args);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
