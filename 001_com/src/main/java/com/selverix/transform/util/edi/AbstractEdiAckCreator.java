package com.selverix.transform.util.edi;

import com.selverix.transform.util.UtilException;
import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Builds 997 acknowledgement segments as strings. Every segment builder increments m_segmentCount
 * so that SE01 can report the total, so call them in output order between ST and SE.
 */
public abstract class AbstractEdiAckCreator  {

	protected String m_segmentSeparator;
	protected String m_elementSeparator;
	protected String m_componentSeparator;
	protected String m_escapeCharacter;
	
	protected com.selverix.transform.parser.EDIParser m_ediParser;
	protected String m_version;
	
	protected boolean m_production;
	
	/**
	 * Static, so these numbers are shared by all instances and keep rising for the life of the
	 * JVM.
	 */
	protected static int m_interchangeControlNumber = 0;
	protected static int m_dataInterchangeControlNumber = 0;
	protected static int m_transactionSetControlNumber = 0;
	
	protected int m_segmentCount;

	protected static String FUNCTIONAL_ID_CODE = "FA";

	protected boolean m_rejectDataValidationErrors;
	
	/**
	 * When creating this object, if the separators are printable characters,  
	 * use them as they are.  If separators are represented by their escape
	 * sequences, i.e. "\\n" or "\\15", convert them to printable characters.
	 */
	public AbstractEdiAckCreator(
					String segmentSeparator,
					String elementSeparator,
					String componentSeparator,
					String escapeCharacter
					)
	{
		// A null or empty argument leaves the field null; unlike AbstractSplitter, no default
		// separator is applied.
		if ((segmentSeparator != null) && (!segmentSeparator.equalsIgnoreCase(""))){
			try {
				// An escape form such as "\\n" becomes its single character. If EncodeHelper
				// rejects the text with UtilException, the raw string is kept, so a separator can
				// be several characters long.
				m_segmentSeparator = Character.toString(com.selverix.transform.util.EncodeHelper.getChar(segmentSeparator));
			} catch (UtilException e) {
				m_segmentSeparator = segmentSeparator;
			}
		}
	
		if ((elementSeparator != null) && (!elementSeparator.equalsIgnoreCase(""))){
			try {
				m_elementSeparator = Character.toString(com.selverix.transform.util.EncodeHelper.getChar(elementSeparator));
			} catch (UtilException e) {
				m_elementSeparator = elementSeparator;	
			}
		}
	
		if ((componentSeparator != null) && (!componentSeparator.equalsIgnoreCase(""))){
			try {
				m_componentSeparator = Character.toString(com.selverix.transform.util.EncodeHelper.getChar(componentSeparator));
			} catch (UtilException e) {
				m_componentSeparator = componentSeparator;	
			}
		}
	
		if ((escapeCharacter != null) && (!escapeCharacter.equalsIgnoreCase(""))){
			try {
				m_escapeCharacter = Character.toString(com.selverix.transform.util.EncodeHelper.getChar(escapeCharacter));
			} catch (UtilException e) {
				m_escapeCharacter = escapeCharacter;
			}
		}
	}
	/**
	 * This method returns the 997 for this X12 or EDIFACT Batch
	 * @param senderId - from Interchange Header
	 * @param receiverId - from Interchange Header
	 * @param interchangeControlNumber - from Interchange Header
	 * @param controlNumber - This will vary - Functional Group Control Number for this
	 * 											997 (in X12) or Message Reference from
	 * 											UNG (in EDIFACT)
	 * @param version - the acknowledgement version to create
	 * @param ediInfo - The IEdiInfo object for the batch
	 * @param rejectDataValidationErrors - If <code>true</code>, and Data Value errors exist,
	 * 								cause the transaction to be rejected. Otherwise, the transaction
	 * 								is just accepted regardless.
	 * @return - The 997 for this batch
	 * @throws Exception
	 */
	public abstract _997Information validate(
									String senderId,
									String receiverId,
									String interchangeControlNumber,
									String controlNumber,
									com.selverix.transform.util.edi.parm.AckVersionToCreateEnum version,
									IEdiInfo ediInfo,
									boolean rejectDataValidationErrors
								) throws Exception;


	protected String getAK2(String ST01, String ST02){
		
		this.m_segmentCount++;
		
		StringBuffer sb = new StringBuffer();
		sb.append("AK2").append(this.m_elementSeparator);
		sb.append(ST01).append(this.m_elementSeparator);
		sb.append(ST02);
		sb.append(this.m_segmentSeparator);
		
		return sb.toString();
	}
	protected String getAK3SegmentError(com.selverix.transform.parser.ErrorCollection errors){
		
		this.m_segmentCount++;
		
		com.selverix.transform.parser.ErrorCollection.ErrorEntry error =
			(com.selverix.transform.parser.ErrorCollection.ErrorEntry) errors.getErrors().get(0);
		
		StringBuffer sb = new StringBuffer();
		sb.append("AK3").append(this.m_elementSeparator);
		sb.append(error.getSegmentId()).append(this.m_elementSeparator);
		sb.append(error.getSegmentPosition()).append(this.m_elementSeparator);
		sb.append(this.m_elementSeparator); // Just skip Segment Context , i.e. Loop Id
		sb.append(error.getErrorCode()); // Segment Syntax code
		sb.append(this.m_segmentSeparator);

		return sb.toString();
	}
	protected String getAK3_AK4(com.selverix.transform.parser.ErrorCollection errors){
		
		StringBuffer sb = new StringBuffer();
		// Starts at 0, so the first error always opens an AK3 unless its position is 0. A new AK3
		// starts whenever the position changes: positions 3,3,5 give AK3 AK4 AK4 AK3 AK4. Errors
		// must therefore be grouped by segment, or AK3 repeats for the same segment.
		int lastSegmentPosition = 0;
		
		for (Iterator it = errors.getErrors().iterator(); it.hasNext();){
			com.selverix.transform.parser.ErrorCollection.ErrorEntry error =
				(com.selverix.transform.parser.ErrorCollection.ErrorEntry) it.next();

			if (error.getSegmentPosition() != lastSegmentPosition){
				lastSegmentPosition = error.getSegmentPosition();
				this.m_segmentCount++;
				
				sb.append("AK3").append(this.m_elementSeparator);
				sb.append(error.getSegmentId()).append(this.m_elementSeparator);
				sb.append(error.getSegmentPosition());
				sb.append(this.m_segmentSeparator);
			}
			this.m_segmentCount++;
			sb.append("AK4").append(this.m_elementSeparator);
			sb.append(error.getElementPosition()).append(this.m_elementSeparator);
			// Leaves one element empty between the element position and the error code.
			sb.append(this.m_elementSeparator);
			sb.append(error.getErrorCode()); // Data Element Syntax code
			sb.append(this.m_segmentSeparator);
		}

		return sb.toString();
	}
	protected String getAK1(String GS01, String GS06){
		
		this.m_segmentCount++;
		
		StringBuffer sb = new StringBuffer();
		sb.append("AK1").append(this.m_elementSeparator);
		sb.append(GS01).append(this.m_elementSeparator);
		sb.append(GS06);
		sb.append(this.m_segmentSeparator);
		
		return sb.toString();
	}
	protected String getAK5(char ackCode){
		
		this.m_segmentCount++;

		StringBuffer sb = new StringBuffer();
		sb.append("AK5").append(this.m_elementSeparator);
		sb.append(ackCode);
		sb.append(this.m_segmentSeparator);

		return sb.toString();
	}
	protected String getAK9(char ackCode){
		
		this.m_segmentCount++;
		
		StringBuffer sb = new StringBuffer();
		sb.append("AK9").append(this.m_elementSeparator);
		sb.append(ackCode).append(this.m_elementSeparator); // Functional Group Acknowledge Code
		// Always reports one transaction set per group, both included and received.
		sb.append(1).append(this.m_elementSeparator); // Number of TransactionSets Included
		sb.append(1).append(this.m_elementSeparator); // Number of Received TransactionSets
		if ((ackCode == 'A') || (ackCode == 'E')){
			sb.append(1);// Number of Accepted TransactionSets
		}
		else {
			sb.append(0);// Number of Accepted TransactionSets
		}
		sb.append(this.m_segmentSeparator);
		
		return sb.toString();
	}
	protected String getTransactionSetTrailer(){
		
		this.m_segmentCount++;

		StringBuffer sb = new StringBuffer();
		
		sb.append("SE").append(this.m_elementSeparator);
		// This class never resets m_segmentCount, so it must be zero before ST for SE01 to count
		// ST through SE.
		sb.append(this.m_segmentCount).append(this.m_elementSeparator);
		// Reuses the number incremented in the last getTransactionSetHeader, so SE02 matches ST02.
		sb.append(this.m_transactionSetControlNumber);
		sb.append(this.m_segmentSeparator);
		
		return sb.toString();
	}
	protected String getTransactionSetHeader(){
		
		this.m_segmentCount++;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("ST").append(this.m_elementSeparator);
		sb.append("997").append(this.m_elementSeparator); // Just always use it this way
		// Incremented before use, so the first transaction set number is 1.
		this.m_transactionSetControlNumber++;
		sb.append(this.m_transactionSetControlNumber);
		sb.append(this.m_segmentSeparator);
		
		return sb.toString();
	}
	/**
	 * Creates a new SimpleDateFormat on each call; a shared instance would not be thread-safe.
	 */
	protected static String easyDateFormat(String format){
		    Date today = new Date();
		    SimpleDateFormat formatter = new SimpleDateFormat(format);
		    return formatter.format(today);
		    
	}
	protected static String readFile(String fileName) throws IOException {
		Reader fileReader = FileUtil.getReader(fileName);

	    StringBuffer sb = new StringBuffer();
		try (BufferedReader reader = new BufferedReader(fileReader)) {
			// readLine strips line terminators and each line gets '\n' back. CRLF input therefore
			// comes out as LF, and a final newline is added even if the file lacked one.
			for (;;) {
				String line = reader.readLine();
				if (line == null) break;
				sb.append(line).append('\n');
			}
		}

		return sb.toString();
	}
	protected static void writeFile(String fileName, String text) throws IOException  {
		// try-with-resources closes the writer even when write throws.
		try (Writer writer = FileUtil.getWriter(fileName)) {
			writer.write(text, 0, text.length());
		}
	}
}
