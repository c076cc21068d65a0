/*
 * Splits a C2-9 stream into standalone messages, one per ST to SE transaction. getNext reads
 * segments through the base-class reader, remembers the latest BG and GS lines and their elements,
 * and on SE returns the text BG, GS, ST, body, SE plus a built GE and EG. The header fields stay
 * set between calls, so later transactions of the same group reuse them. Input GE and EG segments
 * are skipped because they are rebuilt. main prints every message of one file.
 */
package com.selverix.transform.util.edi.c29;

import com.selverix.transform.util.edi.AbstractSplitter;
import com.selverix.transform.util.edi.IEdiInfo;

import java.io.FileInputStream;
import java.io.IOException;

public class EdiC29Splitter extends AbstractSplitter {
	private static String VERSION = "C2-9";
	/**
	 * Latest header and trailer lines; kept across getNext calls.
	 */
	private String BG;
	private String EG;
	private String GS;
	private String GE;
	private String BG01;
	private String BG02;
	private String BG03;
	private String BG04;
	private String BG07;
	private String GS01;
	private String GS02;
	private String GS03;
	private String GS06;
	private String GS07;
	private String GS08;
	private String ST01;
	private String ST02;

	/**
	 * Constructor for EdiC29Splitter.
	 */
	public EdiC29Splitter(String segmentSeparator, String elementSeparator,
			String componentSeparator, String escapeCharacter,boolean groupMessage) {
		super(segmentSeparator, elementSeparator, componentSeparator,
				escapeCharacter,groupMessage);

	}


	@Override
	public IEdiInfo getNext() throws IOException {

		StringBuffer file = new StringBuffer();
		// Counts segments written to this message, used for the EG counts.
		int segments = 0;

		String line = m_ediReader.readLine();

		while (line != null) {

			if (line.toUpperCase().startsWith("BG")) {
				BG = line;

				BG01 = m_ediReader.getElement(BG, 1,true);
                BG02 = m_ediReader.getElement(BG, 2,true);
                BG03 = m_ediReader.getElement(BG, 3,true);
                BG04 = m_ediReader.getElement(BG, 4,true);
                BG07 = m_ediReader.getElement(BG, 7,true);

				line = m_ediReader.readLine();
				continue;

			}
			 if (line.toUpperCase().startsWith("GS")) {
				    GS = line;
                    GS01 = m_ediReader.getElement(GS, 1,true);
				 	GS02 = m_ediReader.getElement(GS, 2,true);
					GS03 = m_ediReader.getElement(GS, 3,true);
					
					GS06 = m_ediReader.getElement(GS, 6,true);
					GS08 = m_ediReader.getElement(GS, 8,true);
					GS07 =  m_ediReader.getElement(GS, 7,true);
					// Built with a count of 1 because each returned message holds one transaction;
					// GS06 repeats the group control number.
					GE = "GE" + m_elementSeparator + "1" + m_elementSeparator
							+ GS06;
				line = m_ediReader.readLine();
				continue;
			}
			// The tag must be followed by the element separator, so a tag that merely begins with
			// "ST" falls through to the copy branch.
			if (line.toUpperCase().startsWith("ST" + m_elementSeparator)) {

				ST01 = m_ediReader.getElement(line, 1, true);
				ST02 = m_ediReader.getElement(line, 2, true);
				
				file.append(BG).append(m_segmentSeparator)
				   .append(GS).append(m_segmentSeparator)
				   .append(line).append(m_segmentSeparator);
				// BG, GS and ST are written per transaction, so they count as three.
				segments += 3;
				
				line = m_ediReader.readLine();
				continue;
			}

			if (line.toUpperCase().startsWith("SE")) {
				segments++;
				// With BG, GS, ST, two body segments and SE, segments is 6 and EG reads "EG*" +
				// BG07 + "*1*6*8".
				EG = "EG" + m_elementSeparator + BG07 + m_elementSeparator + 1
						+ m_elementSeparator + segments + m_elementSeparator
						+ (segments + 2);
						file.append(line).append(m_segmentSeparator)
						.append(GE).append(m_segmentSeparator)
				        .append(EG).append(m_segmentSeparator);

				return new EdiC29Info(file.toString(), ST01, VERSION, true,
						BG01, BG02, BG03, BG04, BG07, GS01, GS02, GS03, GS06, GS07,
						GS08, ST01, ST02);
			}

		
			// Input GE and EG are dropped since each message gets the ones built above.
			if (line.toUpperCase().startsWith("GE")) {
				
				line = m_ediReader.readLine();
				continue;
			}

			if (line.toUpperCase().startsWith("EG")) {
				
				line = m_ediReader.readLine();
				continue;
			}

			// Any other segment is copied and counted; one met before ST ends up ahead of BG in
			// the output.
			file.append(line).append(m_segmentSeparator);
			segments++;
			line = m_ediReader.readLine();

		}

		// Reached at end of stream; a transaction with no SE is discarded.
		return null;
	}
	
	/**
	 * Sample driver using newline as segment separator, '*' between elements and "'" as escape,
	 * printing each message until getNext returns null.
	 */
	public static void main(String [] args) throws Exception {
		EdiC29Splitter edi = new EdiC29Splitter("\n","*","","'",true);
		edi.setInputStream(new FileInputStream("C:\\northwind\\EnterpriseSuite\\initialFiles\\common\\_sample\\transform\\EDIC29SplitterAndAckCreation\\input.c29_finished"));
		IEdiInfo v = edi.getNext();
		while (v!=null) {
			System.out.println("------------------");
			System.out.println(v.getFile());
			v = edi.getNext();
		}
	}
	
}
