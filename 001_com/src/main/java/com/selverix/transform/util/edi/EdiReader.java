package com.selverix.transform.util.edi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Reads a stream one segment at a time, splitting on a configurable separator string, and extracts
 * elements from a segment.
 */
public class EdiReader {
	private InputStream m_inputStream;
	private int BUFFER_LENGTH = 1024;
	private int m_charsRead = 0;
	private StringBuffer readBuffer = new StringBuffer();

	private String m_segmentSeparator;
	private String m_elementSeparator;
	
	public EdiReader(String segmentSeparator, String elementSeparator) {
		m_segmentSeparator=segmentSeparator;
		m_elementSeparator=elementSeparator;
	
	}

	/**
	 * Closes the previous stream, ignoring close errors, and discards buffered text.
	 * setInputStream does neither.
	 */
	public void resetInputStream(InputStream is) {
		if (m_inputStream!=null) {
		  try {
			m_inputStream.close();
		 } catch (IOException e) {
		 }
		}
		m_inputStream = is;
		readBuffer=new StringBuffer();
	}


	public void setInputStream(InputStream is) {
		m_inputStream = is;
	}
	
	 /**
	  * Reads 1024 more bytes at a time while the buffer holds no separator. The separator itself
	  * is dropped: with "~", the buffer "ISA~GS~" returns "ISA" and keeps "GS~".
	  */
	 public String readLine() throws IOException {
		byte[] bbuf = new byte[BUFFER_LENGTH];

		while (readBuffer.length() == 0 || readBuffer.indexOf(m_segmentSeparator) == -1)  {
			m_charsRead=m_inputStream.read(bbuf);
			if (m_charsRead <= 0) {
				break;
			}
			readBuffer.append(new String(bbuf, 0, m_charsRead));
		}
		
		//buffer has segmentSeparator and has length: return through buffer. Must check for less than zero or else we get buffer.delete(0,-1) which is bad.
		if (readBuffer.indexOf(m_segmentSeparator)>-1 && m_charsRead>0 ) {
			String returnString=readBuffer.substring(0,readBuffer.indexOf(m_segmentSeparator));
			readBuffer=readBuffer.delete(0,readBuffer.indexOf(m_segmentSeparator)+m_segmentSeparator.length());
			return returnString;
		} else if (readBuffer.length()>0 && m_charsRead>0) { //no separator in the buffer: return what it holds
			  return readBuffer.toString();
		} else { //close the stream
			m_inputStream.close();
			m_inputStream = null;
			return null;
		}
		
	}
	
	/**
	 * Returns the element at the given index of a segment, or null if there is none.
	 */
	public String getElement(String line, int ident, boolean trim) {
		// Elements are positional: the separator is taken as a whole and an empty element keeps its
		// place. Index 0 is the segment tag, and in "BG*A**C" index 2 is "" and index 3 is "C".
		Iterator<String> st = Arrays.asList(line.split(Pattern.quote(m_elementSeparator), -1)).iterator();
		String returnElement=null;
			for(int i=0; i < ident; i++){ 
				if(st.hasNext()){
					st.next();
				} else {
					return null;
				}
			}
		if(st.hasNext()){
			returnElement=st.next();
		}
               
		if (returnElement!=null && trim) {
			return returnElement.trim();
		} 
		return returnElement;
	}
}
