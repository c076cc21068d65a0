package com.selverix.transform.util.Cobol.DataParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/*
 * reads directly from a BufferedInputStream
 */
public class RecordDataReader
{

	protected BufferedInputStream input = null;

	protected int encoding = 1;

	protected int m_recordLength = 0;
	
	protected int m_dataLength = 0;
	
	public RecordDataReader (String fn)
		throws FileNotFoundException
	{
		FileInputStream fr = new FileInputStream(fn);
		this.input = new BufferedInputStream(fr);
	}

	public RecordDataReader (InputStream is)
	{
		if (is instanceof BufferedInputStream)	
			this.input = (BufferedInputStream)is;
		else
			this.input = new BufferedInputStream(is);
	}
	
	/**
	 * Must be called before reading, since skipToNextRecords measures consumed bytes from the
	 * available() count taken here.
	 */
	public void setRecordLenght(int length) throws IOException
	{
		m_recordLength = length;
		m_dataLength = input.available();
	}
	
	public int getRecordLenght()
	{
		return m_recordLength;
	}

	public void setEncoding (int enc)
	{
		encoding = enc;
	}

	public int getEncoding ()
	{
		return encoding;
	}

	/**
	 * Any exception from available() gives false.
	 */
	public boolean hasNextRecord()
	{
        int avail = 0;
        try
        {
			avail = input.available();
		} catch (Exception e)
		{
		}
        
		return avail > 0;
	}
	
	public byte[] getNextBytes(int num) throws IOException
	{
      byte[] buf = new byte[num];
      // read until num bytes are in or the stream ends; at the end the tail stays zero
      int off = 0;
      while (off < num) {
        int n = input.read(buf, off, num - off);
        if (n < 0)
          break;
        off += n;
      }
      return buf;
	}

	public long skip(long num) throws IOException
	{
		return input.skip(num);
	}

	/**
	 * Closes the underlying input stream, such as the file the name constructor opened.
	 */
	public void close() throws IOException
	{
		input.close();
	}

	/**
	 * Moves forward to the next record boundary. m_recordLength must be positive. With a length of
	 * 40 and 95 bytes read, that is 2 whole records with 15 left over, so it skips 25 to reach
	 * offset 120. Returns 0 when already on a boundary.
	 */
	public int skipToNextRecords() throws IOException
	{
		int skipBytes = 0;
		int read = m_dataLength - input.available();

		if(read > 0)
		{
			int wholeRecordCount = read / m_recordLength;
			int reminder = read % m_recordLength;

			if(reminder > 0)
			{
				skipBytes = m_recordLength - (read - wholeRecordCount*m_recordLength);
				input.skip(skipBytes);
			}
		}
		
		return skipBytes;
	}

	public int available()
	{
		return 1;
	}

	public String dumpCurData()
	{
		return "";
	}
	
	private static void debug (Object obj)
	{
		System.out.println("<D>RecordDataReader: " + obj);
	}

	private static void normalTest (String[] args)
		throws Exception
	{
		String fn = args[0];
		RecordDataReader ldr = new RecordDataReader(fn);
		while(ldr.hasNextRecord())
		{
			debug(new String(ldr.getNextBytes(40)));
		}
		ldr.close();
	}
	
}
